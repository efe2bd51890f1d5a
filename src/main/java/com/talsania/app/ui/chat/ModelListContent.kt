/*
 * Builds the model picker's lazy list rows: a single NoModelsItem placeholder when filteredModels
 * is empty, otherwise one ModelListItem per entry sharing the expanded and search-query state.
 */
package com.talsania.app.ui.chat

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState

internal class ModelListContent(
    private val filteredModels: List<String>,
    private val currentModel: String,
    private val onModelChange: (String) -> Unit,
    private val modelExpanded: MutableState<Boolean>,
    private val modelSearchQuery: MutableState<String>
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        if (filteredModels.isEmpty()) {
            lazyColumn.item(content = NoModelsItem)
        } else {
            // Every row's content type is null through NullModelContentType, and with key null the
            // rows are tracked by position.
            lazyColumn.items(
                count = filteredModels.size,
                key = null,
                contentType = ModelContentTypeAt(NullModelContentType, filteredModels),
                itemContent = { index -> ModelListItem(this, filteredModels, index, currentModel, onModelChange, modelExpanded, modelSearchQuery) }
            )
        }
    }
}
