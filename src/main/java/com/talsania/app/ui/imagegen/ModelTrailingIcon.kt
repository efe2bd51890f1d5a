/*
 * Draws the standard exposed-dropdown arrow for the model field. It passes in the shared expanded
 * flag, so the arrow shows whether the model menu is open.
 */
package com.talsania.app.ui.imagegen

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class ModelTrailingIcon(private val expandedModel: MutableState<Boolean>) {
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    operator fun invoke() {
        ExposedDropdownMenuDefaults.TrailingIcon(isModelExpanded(expandedModel))
    }
}
