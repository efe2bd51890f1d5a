/*
 * Closes the count menu by clearing the shared expanded flag on dismiss.
 */
package com.talsania.app.ui.imagegen

import androidx.compose.runtime.MutableState

internal class CountMenuDismiss(private val expandedCount: MutableState<Boolean>) : Function0<Unit> {
    override operator fun invoke() {
        expandedCount.value = false
    }
}
