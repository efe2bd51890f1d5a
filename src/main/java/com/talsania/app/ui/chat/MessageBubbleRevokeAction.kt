/*
 * Zero-argument action that forwards message.index to onRevokeMessage and then writes false to
 * showMenu.
 */
package com.talsania.app.ui.chat

import androidx.compose.runtime.MutableState
import com.talsania.app.data.model.Message

private class MessageBubbleRevokeAction(
    private val onRevokeMessage: (Int) -> Unit,
    private val message: Message,
    private val showMenu: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        onRevokeMessage(message.index)
        // Only reached after the callback returns without throwing.
        writeShowMenu(showMenu, false)
    }
}
