/*
 * Click action for a model item: it stores the chosen name, then closes the model menu.
 */
package com.talsania.app.ui.imagegen

import androidx.compose.runtime.MutableState

class SelectModel(private val m: String, private val model: MutableState<String>, private val expandedModel: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        setModel(model, m)
        setModelExpanded(expandedModel, false)
    }
}
