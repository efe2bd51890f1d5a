/*
 * Checks the persona editor's save path against the `Backend` rule, reading results from both
 * `Store` and the market list. A new persona with the single toggle switched on is saved with a
 * `marketId` and is listed in the market. An already published persona that is renamed and toggled
 * again loses its `marketId`, and the market becomes empty. Saving is asynchronous, so each test
 * records the persona passed to `onSaved` in `saved` and polls until it is set. A blank name shows
 * an error and leaves both `Store` and `saved` untouched.
 */
package com.talsania.app

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EditorTest {
    val rule = composeRule()
    val backend = Backend()
    @get:Rule val rules = chain(rule).around(backend)
    var saved: Persona? = null

    @Before fun setUp() = freshStore()

    /**
     * Finds a text field by the placeholder text shown inside it. `useUnmergedTree` is needed
     * because the placeholder is a descendant node that the merged tree would fold into the field.
     */
    private fun field(placeholder: String) =
        rule.onNode(hasSetTextAction() and hasAnyDescendant(hasText(placeholder)), useUnmergedTree = true)

    @Test fun addedPublicPersonaIsInStoreAndInTheMarket() {
        rule.setContent { PersonaEditorScreen(null, onBack = {}, onSaved = { saved = it }) }
        field("输入角色名称").performTextInput("青梧")
        field("描述角色的公开设定").performTextInput("山中书院的先生")
        // Scrolls to the only toggleable node before clicking it, since the toggle may lie below
        // the visible area.
        rule.onNode(isToggleable()).performScrollTo().performClick()
        rule.onNodeWithText("保存").performClick()
        rule.waitUntil(10_000) { saved != null }
        val p = Store.persona(saved!!.id)!!
        assertEquals("山中书院的先生", p.publicSetting)
        assertNotNull(p.marketId)
        assertEquals(listOf("青梧"), runBlocking { Api.marketList() }.map { it.name })
    }

    @Test fun editedPersonaIsRenamedAndTakenDown() {
        val p = persona("青梧", "山中书院的先生").copy(published = true)
        Store.upsert(p)
        // Calls `savePersona` directly with the publish flag set, so the editor opens on a persona
        // that is already in the market. The trailing callback is left empty.
        runBlocking { savePersona(p, true, mutableStateOf(true), ApplicationProvider.getApplicationContext()) {} }
        rule.setContent { PersonaEditorScreen(Store.persona(p.id), onBack = {}, onSaved = { saved = it }) }
        // The name field is found by its current text, because it already holds the persona's
        // name.
        rule.onNode(hasSetTextAction() and hasText("青梧")).performTextReplacement("青梧先生")
        // Clicking the same toggle a second time turns publishing off, which the assertions below
        // check as a null `marketId` and an empty market.
        rule.onNode(isToggleable()).performScrollTo().performClick()
        rule.onNodeWithText("保存").performClick()
        rule.waitUntil(10_000) { saved != null }
        assertEquals("青梧先生", Store.persona(p.id)?.name)
        assertNull(Store.persona(p.id)?.marketId)
        assertTrue(runBlocking { Api.marketList() }.isEmpty())
    }

    @Test fun blankNameIsRefused() {
        rule.setContent { PersonaEditorScreen(null, onBack = {}, onSaved = { saved = it }) }
        field("输入角色名称").performTextInput("   ")
        rule.onNodeWithText("保存").performClick()
        rule.onNodeWithText("请先填写角色名称").assertExists()
        assertTrue(Store.personas.isEmpty())
        assertNull(saved)
    }
}
