package com.talsania.app

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.test.core.app.ApplicationProvider
import org.junit.rules.RuleChain
import org.junit.rules.TestWatcher
import org.junit.runner.Description
import org.robolectric.Shadows.shadowOf

/** The manifest holds only MainActivity; createComposeRule hosts its content in a bare ComponentActivity. */
class HostActivityRule : TestWatcher() {
    override fun starting(description: Description) {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        val cn = ComponentName(app, ComponentActivity::class.java)
        val pm = shadowOf(app.packageManager)
        pm.addActivityIfNotPresent(cn)
        pm.addIntentFilterForActivity(cn, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
    }
}

fun composeRule() = createComposeRule()
fun chain(compose: org.junit.rules.TestRule): RuleChain = RuleChain.outerRule(HostActivityRule()).around(compose)

/** Store is a singleton that outlives one test: init it on this test's files and drop what init does not reload. */
fun freshStore(activated: Boolean = true) {
    Store.chats.clear(); Store.models.clear(); Store.credits = null
    Store.init(ApplicationProvider.getApplicationContext())
    // The licence stand-in always refuses; tests that need the app unlocked set it here.
    Store.activated = activated
}

fun persona(name: String, setting: String = "") =
    Persona(java.util.UUID.randomUUID().toString(), name, "女", setting, setting, null, null)
