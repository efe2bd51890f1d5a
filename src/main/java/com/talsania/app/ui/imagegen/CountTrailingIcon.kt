/*
 * Draws the standard dropdown arrow for the count field, reading the shared expanded flag so the
 * arrow follows the menu's open state.
 */
package com.talsania.app.ui.imagegen

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@OptIn(ExperimentalMaterial3Api::class)
internal class CountTrailingIcon(private val expandedCount: MutableState<Boolean>) {
    @Composable
    operator fun invoke() {
        ExposedDropdownMenuDefaults.TrailingIcon(expanded = expandedCount.value)
    }
}
