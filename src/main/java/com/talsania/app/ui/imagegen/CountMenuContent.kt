/*
 * Emits one dropdown item per entry in counts, in list order, each showing its value and selecting
 * it on click.
 */
package com.talsania.app.ui.imagegen

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class CountMenuContent(private val counts: List<Int>, private val count: MutableIntState, private val expandedCount: MutableState<Boolean>) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        for (c in counts) {
            DropdownMenuItem(
                text = { CountItemText(c)() },
                onClick = remember(c) { CountItemClick(c, count, expandedCount) })
        }
    }
}
