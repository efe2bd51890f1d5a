/*
 * Checks that an avatar whose file path does not exist falls back to the first character of the
 * name.
 */
package com.talsania.app

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.unit.dp
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ThemeTest {
    val rule = composeRule()
    /**
     * There is no backend rule here, because the avatar needs no network.
     */
    @get:Rule val rules = chain(rule)

    @Test fun avatarWithoutFileShowsFirstLetter() {
        rule.setContent { AppTheme { PersonaAvatar(path = "/no/such/file", name = "星瑶", size = 40.dp) } }
        rule.onNodeWithText("星").assertExists()
    }
}
