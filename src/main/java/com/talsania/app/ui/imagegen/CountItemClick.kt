/*
 * Handles a tap on one count entry by storing its value as the current count and closing the menu.
 */
package com.talsania.app.ui.imagegen

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal class CountItemClick(private val c: Int, private val count: MutableIntState, private val expandedCount: MutableState<Boolean>) : Function0<Unit> {
    override operator fun invoke() {
        count.intValue = c
        expandedCount.value = false
    }
}
