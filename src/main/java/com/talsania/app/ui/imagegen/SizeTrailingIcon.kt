/*
 * Draws the standard exposed-dropdown arrow for the size field. The shared expanded flag decides
 * whether the arrow shows the open state.
 */
package com.talsania.app.ui.imagegen

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class SizeTrailingIcon(private val expandedSize: MutableState<Boolean>) {
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    operator fun invoke() {
        ExposedDropdownMenuDefaults.TrailingIcon(isSizeExpanded(expandedSize))
    }
}
