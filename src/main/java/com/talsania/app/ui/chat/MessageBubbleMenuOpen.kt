/*
 * Offset callback that ignores the position and sets the shared showMenu state to true.
 */
package com.talsania.app.ui.chat

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

private class MessageBubbleMenuOpen(
    private val showMenu: MutableState<Boolean>
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        writeShowMenu(showMenu, true)
    }
}
