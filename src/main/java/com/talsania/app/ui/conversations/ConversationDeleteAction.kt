/*
 * No-argument action that passes the conversation's id to setShowDeleteDialog, together with the
 * shared String? delete-dialog state it was built with.
 */
package com.talsania.app.ui.conversations

import androidx.compose.runtime.MutableState
import com.talsania.app.data.model.Conversation

internal class ConversationDeleteAction(
    private val conversation: Conversation,
    private val showDeleteDialogDelegate: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        setShowDeleteDialog(showDeleteDialogDelegate, conversation.id)
    }
}
