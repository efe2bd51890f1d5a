/*
 * Search field callback that stores each new text in modelSearchQuery.
 */
package com.talsania.app.ui.chat

import androidx.compose.runtime.MutableState

internal class ModelSearchChange(private val modelSearchQuery: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        modelSearchQuery.value = it
    }
}
