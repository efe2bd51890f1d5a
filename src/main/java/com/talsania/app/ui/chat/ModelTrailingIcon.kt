/*
 * Shows the standard exposed dropdown arrow, reading modelExpanded so the icon recomposes and
 * flips whenever the menu opens or closes.
 */
package com.talsania.app.ui.chat

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ModelTrailingIcon(modelExpanded: MutableState<Boolean>) {
    ExposedDropdownMenuDefaults.TrailingIcon(expanded = modelExpanded.value)
}
