/*
 * Click action for one model entry: passes the model to onModelChange, then closes the menu and
 * empties the search query.
 */
package com.talsania.app.ui.chat

import androidx.compose.runtime.MutableState

internal class ModelItemSelect(private val onModelChange: (String) -> Unit, private val model: String, private val modelExpanded: MutableState<Boolean>, private val modelSearchQuery: MutableState<String>) : () -> Unit {
    override fun invoke() {
        onModelChange(model); modelExpanded.value = false; modelSearchQuery.value = ""
    }
}
