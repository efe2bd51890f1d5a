/*
 * Writes each edited description into the shared state that the confirm action later reads.
 */
package com.talsania.app.ui.agents

import androidx.compose.runtime.MutableState

internal class AddAgentDescriptionChange(
    private val description: MutableState<String>
) : (String) -> Unit {
    override fun invoke(text: String) {
        description.value = text
    }
}
