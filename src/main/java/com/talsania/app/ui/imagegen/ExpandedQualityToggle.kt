/*
 * Flips the shared expanded-quality flag on each call, ignoring the Boolean it is passed.
 */
package com.talsania.app.ui.imagegen

import androidx.compose.runtime.MutableState

private class ExpandedQualityToggle(
    private val expandedQuality: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) { writeExpandedQuality(expandedQuality,!readExpandedQuality(expandedQuality)) }
}
