package com.talsania.app.ui.imagegen

import androidx.compose.runtime.MutableState

/**
 * Text-change callback that passes each new string to setPrompt for the prompt state.
 */
class PromptChange(private val prompt: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        setPrompt(prompt, it)
    }
}
