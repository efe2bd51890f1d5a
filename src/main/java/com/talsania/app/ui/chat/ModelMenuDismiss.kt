/*
 * Dismiss action for the model menu: closes it and empties the search query.
 */
package com.talsania.app.ui.chat

import androidx.compose.runtime.MutableState

internal class ModelMenuDismiss(private val modelExpanded: MutableState<Boolean>, private val modelSearchQuery: MutableState<String>) : () -> Unit {
    override fun invoke() {
        modelExpanded.value = false; modelSearchQuery.value = ""
    }
}
