/*
 * Dismiss handler that only passes null to setShowRenameDialog, leaving the rename text as it was.
 */
package com.talsania.app.ui.conversations

import androidx.compose.runtime.MutableState

internal class RenameDismissAction(
    private val showRenameDialogDelegate: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        setShowRenameDialog(showRenameDialogDelegate, null)
    }
}
