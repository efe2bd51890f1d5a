/*
 * Drives the chat screen, and `sendChat` directly, against the `Backend` rule, with one persona
 * saved and made active before each test. Each test begins with `freshStore`, so no chats carry
 * over from an earlier test. UI tests type into the only text field and press the send button,
 * then wait on text because replies stream in. Calling `freshStore` again partway through reloads
 * `Store` from its files, which is how these tests check that chats and folded counts outlast a
 * restart.
 */
package com.talsania.app

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeContentTestRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Polls for up to 10 seconds until at least one node matches, and fails by timeout otherwise. With
 * `substring = true`, a node whose text only contains `text` also counts.
 */
fun ComposeContentTestRule.waitForText(text: String, substring: Boolean = false) =
    waitUntil(10_000) { onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty() }

/**
 * The opposite wait: it passes once no node holds the text, which is how a closing sheet is
 * awaited.
 */
fun ComposeContentTestRule.waitForTextGone(text: String) =
    waitUntil(10_000) { onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty() }

@RunWith(RobolectricTestRunner::class)
class ChatTest {
    val rule = composeRule()
    val backend = Backend()
    /**
     * `chain` puts `HostActivityRule` outermost and the compose rule next, so `around(backend)`
     * makes the backend the innermost rule: it starts last and stops first.
     */
    @get:Rule val rules = chain(rule).around(backend)
    val xue = persona("小雪")

    @Before fun setUp() {
        freshStore()
        Store.upsert(xue)
        Store.setActivePersona(xue.id)
    }

    /**
     * `onNode` fails unless exactly one node accepts text input, so this helper assumes the screen
     * has a single input field.
     */
    private fun send(text: String) {
        rule.onNode(hasSetTextAction()).performTextInput(text)
        rule.onNodeWithContentDescription("发送").performClick()
    }

    @Test fun twoMessagesStreamTheirRepliesAndCreditsGoDown() {
        rule.setContent { ChatScreen(onRoleSettings = {}) }
        send("你好")
        rule.waitForText("（小雪歪了歪头）你说「你好」？我记下了。")
        rule.waitForText("余额 99 点")
        send("今天下雨了")
        rule.waitForText("（小雪歪了歪头）你说「今天下雨了」？我记下了。")
        rule.waitForText("余额 98 点")
        // chats come back after a restart
        rule.waitUntil(5_000) { !Store.messagesFor(xue.id).last().streaming }
        freshStore()
        assertEquals(listOf("user", "assistant", "user", "assistant"), Store.messagesFor(xue.id).map { it.role })
    }

    @Test fun thinkingIsShownApartFromTheAnswer() {
        Store.updateThinkEnabled(true)
        rule.setContent { ChatScreen(onRoleSettings = {}) }
        send("在吗")
        rule.waitForText("（小雪歪了歪头）你说「在吗」？我记下了。")
        rule.onNodeWithText("思考过程").assertExists()
        rule.onNodeWithText("用户说了「在吗」，我以小雪的口吻回应。").assertExists()
    }

    @Test fun emptyMessageIsNotSentAndLockCoversTheChatUntilActivated() {
        var opened = false
        Store.activated = false
        rule.setContent { ChatScreen(onRoleSettings = { opened = true }) }
        rule.onNodeWithText("去激活").performClick()
        assertTrue(opened)
        Store.activated = true
        // Input made only of spaces must leave the message list empty after the UI settles.
        send("   ")
        rule.waitForIdle()
        assertTrue(Store.messagesFor(xue.id).isEmpty())
    }

    /**
     * Calls `sendChat` directly with no UI. With a history limit of 2 and an event every 2
     * messages, the first send folds nothing. After the second send, the first user line and its
     * reply (2 messages) are folded into memory as lines starting with "- ", and an "event"
     * message is appended last.
     */
    @Test fun olderMessagesFoldIntoMemoryAndEventsComeEveryNthMessage() = runBlocking {
        Store.updateHistoryLimit(2)
        Store.updateEventEvery(2)
        sendChat(xue, "第一句")
        assertEquals(0, Store.foldedFor(xue.id))
        sendChat(xue, "第二句")
        val msgs = Store.messagesFor(xue.id)
        assertEquals(2, Store.foldedFor(xue.id))
        assertTrue(Store.memoryFor(xue.id), Store.memoryFor(xue.id).startsWith("- 我：第一句\n- 小雪：（小雪歪了歪头）"))
        assertEquals("event", msgs.last().role)
        assertTrue(msgs.last().content.contains("小雪"))
        // cut back below the folded count: the lowered count survives a restart
        Store.truncateChat(xue.id, 1)
        freshStore()
        assertEquals(1, Store.foldedFor(xue.id))
    }

    @Test fun aRefusedRequestIsShownInTheChat() = runBlocking {
        // A token the backend rejects turns the reply into an inline error message carrying the
        // HTTP status, rather than a thrown exception.
        Store.saveToken("stale")
        sendChat(xue, "你好")
        assertEquals("（出错了：HTTP 401）", Store.messagesFor(xue.id).last().content)
    }
}
