/*
 * Writes each edited prompt into the shared state that is read on confirm.
 */
package com.talsania.app.ui.agents

import androidx.compose.runtime.MutableState

internal class AddAgentPromptChange(
    private val systemPrompt: MutableState<String>
) : (String) -> Unit {
    override fun invoke(text: String) {
        systemPrompt.value = text
    }
}
