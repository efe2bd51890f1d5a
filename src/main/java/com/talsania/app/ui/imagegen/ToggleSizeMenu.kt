/*
 * Inverts the size menu's expanded flag; the Boolean argument passed in is ignored.
 */
package com.talsania.app.ui.imagegen

import androidx.compose.runtime.MutableState

class ToggleSizeMenu(private val expandedSize: MutableState<Boolean>) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        setSizeExpanded(expandedSize, !isSizeExpanded(expandedSize))
    }
}
