/*
 * Toggles the model menu's expanded flag by inverting its current value; the Boolean argument is
 * ignored.
 */
package com.talsania.app.ui.imagegen

import androidx.compose.runtime.MutableState

class ExpandedModelToggle(private val expandedModel: MutableState<Boolean>) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        setModelExpanded(expandedModel, !isModelExpanded(expandedModel))
    }
}
