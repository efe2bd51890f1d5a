package com.talsania.app.ui.imagegen

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/**
 * Renders one menu item per entry in sizes, in list order; an empty list yields an open menu with
 * no items.
 */
internal class SizeMenuContent(private val sizes: List<String>, private val size: MutableState<String>, private val expandedSize: MutableState<Boolean>) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        for (s in sizes) {
            DropdownMenuItem(
                text = { Text(s) },
                onClick = remember(s) {
                    {
                        // Store the pick before closing, so the anchor field shows the new size
                        // once the menu is gone.
                        size.value = s
                        expandedSize.value = false
                    }
                })
        }
    }
}
