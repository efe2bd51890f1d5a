/*
 * Renders a read-only size picker in an exposed dropdown box. The text field shows the current
 * size string and anchors the menu, and the menu body comes from SizeMenuContent, built from
 * sizes, the selected size and the expanded flag. The trailing arrow and the menu both read
 * expandedSize, so they open and close together.
 */
package com.talsania.app.ui.imagegen

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@OptIn(ExperimentalMaterial3Api::class)
internal class SizeFieldContent(private val size: MutableState<String>, private val expandedSize: MutableState<Boolean>, private val sizes: List<String>) {
    @Composable
    operator fun invoke(scope: ExposedDropdownMenuBoxScope) {
        OutlinedTextField(
            value = size.value, onValueChange = {}, modifier = with(scope) { Modifier.menuAnchor() }, readOnly = true,
            label = { Text("尺寸") },
            trailingIcon = {
                ExposedDropdownMenuDefaults.TrailingIcon(expanded = expandedSize.value)
            }, shape = RoundedCornerShape(12.dp))
        DropdownMenu(
            expanded = expandedSize.value,
            onDismissRequest = remember { { expandedSize.value = false } }
        ) {
            SizeMenuContent(sizes, size, expandedSize)(this)
        }
    }
}
