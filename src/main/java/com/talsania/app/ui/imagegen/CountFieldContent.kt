/*
 * Renders a read-only count picker inside an exposed dropdown box. The text field shows the
 * current count and anchors the menu, and the dropdown lists each entry of counts. The trailing
 * arrow and the menu both read the shared expanded flag, and menu items write both states, so
 * picking an entry updates the shown count and closes the menu.
 */
package com.talsania.app.ui.imagegen

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@OptIn(ExperimentalMaterial3Api::class)
internal class CountFieldContent(private val count: MutableIntState, private val expandedCount: MutableState<Boolean>, private val counts: List<Int>) {
    @Composable
    operator fun invoke(scope: ExposedDropdownMenuBoxScope) {
        OutlinedTextField(
            value = "${count.intValue} 张", onValueChange = CountValueChange, modifier = with(scope) { Modifier.menuAnchor() }, readOnly = true,
            label = { Text("数量") },
            trailingIcon = { CountTrailingIcon(expandedCount)() }, shape = RoundedCornerShape(
                12.dp
            )
        )
        DropdownMenu(
            expanded = expandedCount.value,
            onDismissRequest = remember { CountMenuDismiss(expandedCount) }
        ) {
            CountMenuContent(counts, count, expandedCount)(this)
        }
    }
}
