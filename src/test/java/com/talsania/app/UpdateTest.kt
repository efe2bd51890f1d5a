/*
 * Checks update detection and install against a `Backend` started with version arguments, with the
 * installed app at version code 12. `checkForUpdate` returns info when the served code is higher
 * (13) and null when it is equal (12). The dialog downloads the file into the cache dir as
 * update-<code>.apk and starts an ACTION_VIEW intent with the APK MIME type. A forced update hides
 * the dismiss button. `StartUpdateTest` runs `MainActivity` against version 14 and expects the
 * new-version notice at start.
 */
package com.talsania.app

import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class UpdateTest {
    val rule = composeRule()
    val backend = Backend("--version-code", "13", "--version-name", "1.9", "--changelog", "修好了聊天")
    @get:Rule val rules = chain(rule).around(backend)
    val app = ApplicationProvider.getApplicationContext<Application>()

    @Test fun newerVersionIsFoundAndAnEqualOneIsNot() {
        assertEquals(12, app.installedVersionCode())
        assertEquals("1.9", runBlocking { checkForUpdate(app) }?.versionName)
        // A second backend serving code 12 is started by hand with `before()` and stopped in
        // `finally`, so it is stopped even when the assertion fails.
        val same = Backend("--version-code", "12").apply { before() }
        try { assertNull(runBlocking { checkForUpdate(app) }) } finally { same.after() }
    }

    @Test fun updateDownloadsTheApkAndStartsTheInstaller() {
        val info = runBlocking { checkForUpdate(app) }!!
        rule.setContent { UpdateDialog(info, 12, onDismiss = {}) }
        rule.onNodeWithText("修好了聊天").assertExists()
        rule.onNodeWithText("以后再说").assertExists()
        rule.onNodeWithText("立即更新").performClick()
        var started: Intent? = null
        // Each call to `nextStartedActivity` takes one intent off the shadow's queue, so the
        // intent found is kept in `started`.
        rule.waitUntil(10_000) { started = shadowOf(app).nextStartedActivity; started != null }
        assertEquals(Intent.ACTION_VIEW, started!!.action)
        assertEquals("application/vnd.android.package-archive", started!!.type)
        // The file name carries the served version code 13, and the file content starts with that
        // code and the version name.
        assertTrue(File(app.cacheDir, "update-13.apk").readText().startsWith("APK stand-in 13 1.9"))
    }

    @Test fun forcedUpdateCannotBeDismissed() {
        // `force` is set by copying the checked info, so the dialog is tested without a backend
        // serving a forced update.
        val info = runBlocking { checkForUpdate(app) }!!.copy(force = true)
        rule.setContent { UpdateDialog(info, 12, onDismiss = {}) }
        rule.onNodeWithText("立即更新").assertExists()
        rule.onNodeWithText("以后再说").assertDoesNotExist()
    }
}

/** The start's own check: MainActivity against a stand-in that serves a newer version, the clock untouched. */
@RunWith(RobolectricTestRunner::class)
class StartUpdateTest {
    val rule = createAndroidComposeRule<MainActivity>()
    @get:Rule val rules: RuleChain =
        RuleChain.outerRule(Backend("--version-code", "14", "--version-name", "2.0", "--changelog", "新增夜间模式")).around(rule)

    @Test fun startShowsTheNewerVersion() {
        // Waits because the update check runs when `MainActivity` starts, and the notice shows
        // only after the response arrives.
        rule.waitForText("发现新版本 2.0")
        rule.onNodeWithText("新增夜间模式").assertExists()
    }
}
