/*
 * Writes each edited name into the shared state that is read on confirm.
 */
package com.talsania.app.ui.agents

import androidx.compose.runtime.MutableState

internal class AddAgentNameChange(
    private val name: MutableState<String>
) : (String) -> Unit {
    override fun invoke(text: String) {
        name.value = text
    }
}
