/*
 * Confirm handler that reads the three shared text states and forwards them to onConfirm,
 * reordered as name, description, prompt.
 */
package com.talsania.app.ui.agents

import androidx.compose.runtime.MutableState

internal class AddAgentConfirmAction(
    private val onConfirm: (String, String, String) -> Unit,
    private val name: MutableState<String>,
    private val systemPrompt: MutableState<String>,
    private val description: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // A blank name or prompt skips the call, but the description may be blank.
        if (name.value.isNotBlank() && systemPrompt.value.isNotBlank()) {
            onConfirm(name.value, description.value, systemPrompt.value)
        }
    }
}
