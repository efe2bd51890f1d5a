/*
 * Draws the quality picker inside an exposed dropdown box: a read-only field anchored to the menu
 * shows the current quality, and the menu lists each entry of qualities. Picking an entry writes
 * it to quality and closes the menu by clearing expandedQuality, the same flag that dismissal
 * clears.
 */
package com.talsania.app.ui.imagegen

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

private class QualityDropdown(
    private val quality: MutableState<String>,
    private val expandedQuality: MutableState<Boolean>,
    private val qualities: List<String>,
) : @Composable (ExposedDropdownMenuBoxScope) -> Unit {
    @Composable
    override fun invoke(box: ExposedDropdownMenuBoxScope) {
        // Only "hd" maps to 高清; every other value, including an empty or unknown one, shows 标准.
        val qualityLabel = if (readQuality(quality) == "hd") "高清" else "标准"
        // menuAnchor ties the field's position to the menu, and readOnly with an empty
        // onValueChange keeps typing from changing quality.
        OutlinedTextField(
            value = qualityLabel,
            onValueChange = {},
            modifier = with(box) { Modifier.menuAnchor() },
            readOnly = true,
            label = { Text(Strings.QUALITY, maxLines = 1, style = MaterialTheme.typography.labelSmall) },
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(readExpandedQuality(expandedQuality)) },
            shape = RoundedCornerShape(12.dp),
        )
        DropdownMenu(
            expanded = readExpandedQuality(expandedQuality),
            onDismissRequest = remember { { writeExpandedQuality(expandedQuality, false) } },
        ) {
            for (q in qualities) {
                // Keyed on q so each item keeps its own cached lambda across recompositions.
                val onClick = remember(q) { { writeQuality(quality, q); writeExpandedQuality(expandedQuality, false) } }
                DropdownMenuItem(
                    text = { Text(if (q == "hd") "高清" else "标准") },
                    onClick = onClick,
                )
            }
        }
    }
}
