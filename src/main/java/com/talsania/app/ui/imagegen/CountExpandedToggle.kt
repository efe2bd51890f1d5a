package com.talsania.app.ui.imagegen

import androidx.compose.runtime.MutableState

/**
 * The requested state is ignored here; each call just inverts the current expanded flag.
 */
internal class CountExpandedToggle(private val expandedCount: MutableState<Boolean>) : Function1<Boolean, Unit> {
    // The requested state is ignored; the menu simply flips its current state.
    override operator fun invoke(expanded: Boolean) {
        expandedCount.value = !expandedCount.value
    }
}
