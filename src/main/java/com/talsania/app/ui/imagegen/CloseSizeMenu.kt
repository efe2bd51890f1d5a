/*
 * Callback that sets the size menu's shared expanded flag to false.
 */
package com.talsania.app.ui.imagegen

import androidx.compose.runtime.MutableState

class CloseSizeMenu(private val expandedSize: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        setSizeExpanded(expandedSize, false)
    }
}
