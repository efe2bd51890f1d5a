/*
 * Emits one dropdown item for each model inside the menu's column. A click on an item runs
 * SelectModel, which stores that model and closes the menu.
 */
package com.talsania.app.ui.imagegen

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class ModelMenuContent(private val models: List<String>, private val model: MutableState<String>, private val expandedModel: MutableState<Boolean>) {
    @Composable
    operator fun ColumnScope.invoke() {
        // An empty list gives an empty menu, and duplicate names give repeated items.
        models.forEach { m ->
            DropdownMenuItem(text = { ModelItemText(m).invoke() }, onClick = { SelectModel(m, model, expandedModel).invoke() })
        }
    }
}
