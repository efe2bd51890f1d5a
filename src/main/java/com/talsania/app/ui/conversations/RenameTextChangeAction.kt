/*
 * Text-change callback that forwards each new string to setRenameText along with the shared rename
 * state.
 */
package com.talsania.app.ui.conversations

import androidx.compose.runtime.MutableState

internal class RenameTextChangeAction(
    private val renameTextDelegate: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(text: String) {
        setRenameText(renameTextDelegate, text)
    }
}
