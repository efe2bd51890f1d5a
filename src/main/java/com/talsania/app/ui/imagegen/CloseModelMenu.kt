/*
 * Dismiss callback for the model menu; it sets that menu's shared expanded flag to false.
 */
package com.talsania.app.ui.imagegen

import androidx.compose.runtime.MutableState

class CloseModelMenu(private val expandedModel: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        setModelExpanded(expandedModel, false)
    }
}
