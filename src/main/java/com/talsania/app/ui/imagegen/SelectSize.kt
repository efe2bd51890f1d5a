/*
 * Click action for a size item: it stores the chosen size, then clears the size menu's expanded
 * flag.
 */
package com.talsania.app.ui.imagegen

import androidx.compose.runtime.MutableState

class SelectSize(private val s: String, private val size: MutableState<String>, private val expandedSize: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        setSize(size, s); setSizeExpanded(expandedSize, false)
    }
}
