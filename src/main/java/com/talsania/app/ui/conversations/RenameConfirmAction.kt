/*
 * Confirm handler for renaming that reads the shared rename text and forwards it with the stored
 * id to onRenameConversation, then passes null to setShowRenameDialog.
 */
package com.talsania.app.ui.conversations

import androidx.compose.runtime.MutableState

internal class RenameConfirmAction(
    private val onRenameConversation: (String, String) -> Unit,
    private val id: String,
    private val renameTextDelegate: MutableState<String>,
    private val showRenameDialogDelegate: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // A blank title is ignored; the dialog closes either way.
        if (getRenameText(renameTextDelegate).isNotBlank()) {
            // The text is read a second time and passed without trimming, so " Notes " reaches the
            // callback with its spaces.
            onRenameConversation(id, getRenameText(renameTextDelegate))
        }
        setShowRenameDialog(showRenameDialogDelegate, null)
    }
}
