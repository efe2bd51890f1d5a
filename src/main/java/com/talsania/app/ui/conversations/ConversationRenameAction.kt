/*
 * Rename action for one conversation that first passes its id to setShowRenameDialog, then passes
 * its current title to setRenameText for the shared rename text.
 */
package com.talsania.app.ui.conversations

import androidx.compose.runtime.MutableState
import com.talsania.app.data.model.Conversation

internal class ConversationRenameAction(
    private val conversation: Conversation,
    private val showRenameDialogDelegate: MutableState<String?>,
    private val renameTextDelegate: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        setShowRenameDialog(showRenameDialogDelegate, conversation.id)
        setRenameText(renameTextDelegate, conversation.title)
    }
}
