/*
 * Tests the profile screen: the persona list, settings that outlast a reload of `Store`, a
 * nickname saved through the backend, and the per-persona master profile. The master profile is
 * checked as stored for the active persona and as text in that persona's system prompt. Each test
 * starts from `freshStore`. Settings are checked by calling `freshStore` again and reading the
 * reloaded values.
 */
package com.talsania.app

import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    val rule = composeRule()
    val backend = Backend()
    @get:Rule val rules = chain(rule).around(backend)

    @Before fun setUp() = freshStore()

    @Test fun personasListedAndSettingsKeptAfterInit() {
        var opened: Persona? = null
        val a = persona("星瑶"); val b = persona("白夜")
        Store.upsert(a); Store.upsert(b)
        rule.setContent { ProfileScreen(onAdd = {}, onOpen = { opened = it }) }
        // Only checks that an in-use label is shown. The settings controls below are located by
        // content description and scrolled into view before each click.
        rule.onNodeWithText("使用中").assertExists()
        rule.onNodeWithText("白夜").performScrollTo().performClick()
        assertEquals(b, opened)
        rule.onNodeWithContentDescription("聊天字号 增加").performScrollTo().performClick()
        rule.onNode(isToggleable()).performScrollTo().performClick()
        rule.onNodeWithContentDescription("世界事件（每几句） 增加").performScrollTo().performClick()
        freshStore()
        assertEquals(16, Store.chatFontSize)
        assertEquals(true, Store.thinkEnabled)
        // After reload, one step of the font control reads back as 16, the toggle turns thinking
        // on, and one step of the event control reads back as 2.
        assertEquals(2, Store.eventEvery)
    }

    @Test fun nicknameSavedThroughTheBackendComesBackFromMyProfile() {
        rule.setContent { ProfileScreen(onAdd = {}, onOpen = {}) }
        rule.waitForText("还没有设置 ID")
        rule.onNodeWithText("编辑").performClick()
        rule.onNode(hasSetTextAction() and hasAnyDescendant(hasText("想让角色怎么称呼你")), useUnmergedTree = true).performTextInput("阿青")
        rule.onNodeWithText("保存").performClick()
        // The typed nickname is on screen at once; the sheet closes only when the save has landed.
        rule.waitForTextGone("我的资料")
        // Reads the nickname back from the backend: `myProfile()` returns a pair whose first
        // element is the nickname.
        assertEquals("阿青", runBlocking { myProfile().first })
    }

    @Test fun masterProfileIsSavedForTheActivePersonaAndReachesItsPrompt() {
        val a = persona("星瑶")
        Store.upsert(a)
        rule.setContent { ProfileScreen(onAdd = {}, onOpen = {}) }
        // Scrolls the unset master profile into view first, so the second edit button can be
        // reached.
        rule.onNodeWithText("未设置").performScrollTo()
        // Index 1 is the master profile's edit button. Index 0 belongs to the nickname section,
        // which is edited in the test above.
        rule.onAllNodesWithText("编辑")[1].performScrollTo().performClick()
        rule.onNode(hasSetTextAction() and hasAnyDescendant(hasText("名字")), useUnmergedTree = true).performTextReplacement("阿青")
        rule.onNode(hasSetTextAction() and hasAnyDescendant(hasText("性别")), useUnmergedTree = true).performTextReplacement("男")
        rule.onNodeWithText("保存").performClick()
        rule.onNodeWithText("阿青 · 男").assertExists()
        assertEquals(MasterProfile("阿青", "男", ""), Store.masterFor(a.id))
        // The saved name must appear as a user-name line in the prompt that `buildSystemPrompt`
        // builds for this persona.
        assertEquals(true, Store.buildSystemPrompt(a).contains("用户姓名：阿青"))
    }

    @Test fun masterProfileSavedWithNoPersonaIsReadBackAfterARestart() {
        // A null persona id is a valid key: the profile saved under it is read back with
        // `masterFor(null)` after a reload.
        Store.saveMaster(null, MasterProfile("阿青", "男", ""))
        freshStore()
        assertEquals(MasterProfile("阿青", "男", ""), Store.masterFor(null))
    }
}
