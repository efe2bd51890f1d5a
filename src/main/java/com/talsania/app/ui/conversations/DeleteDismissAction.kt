/*
 * Dismiss handler that only passes null to setShowDeleteDialog and never calls any delete
 * callback.
 */
package com.talsania.app.ui.conversations

import androidx.compose.runtime.MutableState

internal class DeleteDismissAction(
    private val showDeleteDialogDelegate: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        setShowDeleteDialog(showDeleteDialogDelegate, null)
    }
}
