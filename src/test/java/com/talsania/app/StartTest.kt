/*
 * Launches the whole app from `MainActivity`, not one screen in a bare host. The rule order is:
 * backend outermost, then `seed` writes two personas to disk and clears the in-memory state, then
 * the activity rule starts the app. Tests cover the start lock and model loading, activation
 * errors, opening a persona's detail, and the picker-and-crop flows for the chat background and
 * the profile avatar. `answerPicker` completes the picker request the app starts, so each crop
 * screen has an image to show.
 */
package com.talsania.app

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import androidx.compose.ui.test.filter
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onChildren
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onParent
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File

/** The whole app from MainActivity against the stand-in; the first test is the README's start command. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {
    /**
     * Starting `MainActivity` itself needs no `HostActivityRule`, so `chain` is not used here.
     */
    val rule = createAndroidComposeRule<MainActivity>()
    val xue = persona("小雪", "爱下棋")
    // Before the activity starts: a persona on disk, and nothing in memory from earlier tests.
    val seed = object : ExternalResource() {
        override fun before() {
            Store.init(ApplicationProvider.getApplicationContext())
            // `Store` is a singleton shared across tests, so models, chats and the active persona
            // id are cleared by hand before the personas are saved again.
            Store.models.clear(); Store.chats.clear(); Store.activePersonaId = null
            Store.upsert(persona("星瑶")); Store.upsert(xue)
        }
    }
    /**
     * The backend is outermost and the activity innermost, so the server is up and the data is on
     * disk before the app starts, and the app stops before the server does.
     */
    @get:Rule val rules: RuleChain = RuleChain.outerRule(Backend()).around(seed).around(rule)

    @Test fun startShowsTheBarTheLockAndLoadsModelsThenTheOtherTabs() {
        rule.onNodeWithText("聊天").assertExists()
        rule.onNodeWithText("内测版本未激活").assertExists()
        // Waits until the app has loaded three models from the backend at start.
        rule.waitUntil(10_000) { Store.models.size == 3 }
        assertEquals(false, Store.activated)
        // Draws the window's root view into a bitmap of the same size and writes it as a PNG to
        // target/start-screen.png. The class-level `GraphicsMode.NATIVE` is what makes this
        // drawing produce real pixels under Robolectric.
        val v = rule.activity.window.decorView
        val bmp = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
        v.draw(Canvas(bmp))
        File("target/start-screen.png").outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        rule.onNodeWithText("市场").performClick()
        rule.waitForText("市场里还没有角色")
        rule.onNodeWithText("角色").performClick()
        rule.onNodeWithText("我的角色").assertExists()
    }

    @Test fun blankKeyThenRefusedKeyEachShowTheirError() {
        rule.onNodeWithText("去激活").performClick()
        rule.onNodeWithText("激活").performClick()
        rule.onNodeWithText("请先输入密钥").assertExists()
        // The typed key is one the backend rejects, so the app stays locked and shows an error.
        rule.onNode(hasSetTextAction() and hasAnyDescendant(hasText("粘贴内测密钥")), useUnmergedTree = true).performTextInput("ABCD-1234")
        rule.onNodeWithText("激活").performClick()
        rule.waitForText("激活码无效或设备未激活")
        assertEquals(false, Store.activated)
    }

    @Test fun detailOpensFromThePersonaListAndUseGoesToChat() {
        // Unlocks through `Store` directly instead of going through the activation flow.
        Store.activated = true
        rule.onNodeWithText("角色").performClick()
        rule.onNodeWithText("小雪").performScrollTo().performClick()
        rule.onNodeWithText("爱下棋").assertExists()
        rule.onNodeWithText("切换到「小雪」").performScrollTo().performClick()
        rule.onNodeWithText("说点什么…").assertExists()
        assertEquals(xue.id, Store.activePersonaId)
    }

    @Test fun backgroundPickedInTheProfileTabIsCroppedAndSet() {
        Store.activated = true
        rule.onNodeWithText("角色").performClick()
        rule.onNodeWithText("选择图片").performScrollTo().performClick()
        // Clicking the picker button starts an activity for result, and `answerPicker` answers it
        // with a small PNG.
        answerPicker(rule.activity)
        rule.waitForText("裁剪背景")
        rule.onNodeWithText("完成").performClick()
        // Cropping finishes asynchronously, so the test polls for the background path and then
        // checks that the file is not empty.
        rule.waitUntil(10_000) { Store.chatBgPath != null }
        assertEquals(true, File(Store.chatBgPath!!).length() > 0)
    }

    @Test fun myProfileAvatarIsPickedCroppedAndSavedWithTheNickname() {
        Store.activated = true
        rule.onNodeWithText("角色").performClick()
        rule.waitForText("还没有设置 ID")
        rule.onAllNodesWithText("编辑")[0].performClick()
        rule.onNode(hasSetTextAction() and hasAnyDescendant(hasText("想让角色怎么称呼你")), useUnmergedTree = true).performTextInput("阿青")
        // The avatar control has no text of its own. It is found as the first clickable child of
        // the label's parent.
        rule.onNodeWithText("头像").onParent().onChildren().filter(hasClickAction()).onFirst().performClick()
        answerPicker(rule.activity)
        rule.waitForText("裁剪头像")
        rule.onNodeWithText("完成").performClick()
        // Waits for the save button to reappear after the crop screen closes.
        rule.waitForText("保存")
        rule.onNodeWithText("保存").performClick()
        // The typed nickname is on screen at once; the sheet closes only when the save has landed.
        rule.waitForTextGone("我的资料")
        val (nick, avatar) = runBlocking { myProfile() }
        assertEquals("阿青", nick)
        assertEquals(true, avatar!!.isNotBlank())
    }
}

/** Answers the photo picker the app started with a PNG behind a registered content URI. */
fun answerPicker(activity: Activity) {
    // Encodes a 120×80 bitmap filled with red as a PNG in memory.
    val png = ByteArrayOutputStream()
    Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888).apply { eraseColor(android.graphics.Color.RED) }
        .compress(Bitmap.CompressFormat.PNG, 100, png)
    val uri = Uri.parse("content://media/picker/0/1")
    // Registers the bytes with the shadow content resolver, so opening this URI returns the PNG.
    shadowOf(activity.contentResolver).registerInputStream(uri, ByteArrayInputStream(png.toByteArray()))
    val shadow = shadowOf(activity)
    // Takes the next activity the app started for result and delivers `RESULT_OK` with the URI as
    // its data. `nextStartedActivityForResult` is null if the app started none, so this line
    // throws in that case.
    shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(uri))
}
