/*
 * Lists each size as a dropdown item, and a click on an item runs SelectSize for that size.
 */
package com.talsania.app.ui.imagegen

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

class SizeMenuContent(private val sizes: List<String>, private val size: MutableState<String>, private val expandedSize: MutableState<Boolean>) {
    @Composable
    operator fun ColumnScope.invoke() {
        // remember(s) keeps one SelectSize per label across recompositions and rebuilds it only
        // when the label changes.
        sizes.forEach { s ->
            DropdownMenuItem(text = { SizeItemText(s).invoke() }, onClick = remember(s) { SelectSize(s, size, expandedSize) })
        }
    }
}
