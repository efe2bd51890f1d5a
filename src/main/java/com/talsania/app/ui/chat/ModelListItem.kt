/*
 * Renders one dropdown row for models[index]: the name as label, a check mark when it equals
 * currentModel, and a click that selects it and closes the menu.
 */
package com.talsania.app.ui.chat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
fun ModelListItem(
    scope: LazyItemScope,
    models: List<String>,
    index: Int,
    currentModel: String,
    onModelChange: (String) -> Unit,
    modelExpanded: MutableState<Boolean>,
    modelSearchQuery: MutableState<String>
) {
    val model = models[index]
    val isSelected = model == currentModel

    DropdownMenuItem(
        text = { ModelItemLabel(model) },
        onClick = remember(onModelChange, model) { ModelItemSelect(onModelChange, model, modelExpanded, modelSearchQuery) },
        trailingIcon = { ModelSelectedCheck(isSelected) }
    )
}
