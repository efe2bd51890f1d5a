/*
 * Confirm handler for deleting a conversation that forwards the stored id to onDeleteConversation
 * first, then passes null to setShowDeleteDialog for the shared dialog state.
 */
package com.talsania.app.ui.conversations

import androidx.compose.runtime.MutableState

internal class DeleteConfirmAction(
    private val onDeleteConversation: (String) -> Unit,
    private val id: String,
    private val showDeleteDialogDelegate: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        onDeleteConversation(id)
        setShowDeleteDialog(showDeleteDialogDelegate, null)
    }
}
