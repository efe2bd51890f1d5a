/*
 * Draws the model picker inside an exposed dropdown box, with a text field showing the current
 * model and a dropdown listing every model. The model state and the expanded flag are shared with
 * the icon, the dismiss callback and the items. Picking an item therefore updates the field and
 * closes the menu.
 */
package com.talsania.app.ui.imagegen

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class ModelField(private val model: MutableState<String>, private val expandedModel: MutableState<Boolean>, private val models: List<String>) {
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    operator fun ExposedDropdownMenuBoxScope.invoke() {
        val selectedModel = getModel(model)
        // Read-only field: the value only changes through the dropdown menu
        OutlinedTextField(
            value = selectedModel,
            onValueChange = {},
            readOnly = true,
            label = { Text("Model") },
            trailingIcon = { ModelTrailingIcon(expandedModel).invoke() },
            modifier = Modifier.menuAnchor(),
            shape = RoundedCornerShape(12.dp)
        )
        // The menu's visibility follows the shared flag, and a tap outside the menu clears that
        // flag.
        DropdownMenu(expanded = isModelExpanded(expandedModel), onDismissRequest = { CloseModelMenu(expandedModel).invoke() }) {
            // apply makes ModelMenuContent the dispatch receiver, while this@DropdownMenu supplies
            // the ColumnScope that its extension invoke needs.
            ModelMenuContent(models, model, expandedModel).apply {this@DropdownMenu.invoke()}
        }
    }
}
