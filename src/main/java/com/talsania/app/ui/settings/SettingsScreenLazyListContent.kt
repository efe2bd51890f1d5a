/*
 * Builds the settings screen's lazy list in a fixed order: header, add-endpoint control, the
 * endpoint rows or an empty placeholder, a models heading, a card listing models, and a backup
 * section. The class is itself the content lambda, so it is passed to a lazy list and invoked with
 * its scope. It holds Compose state holders rather than plain values, and each item reads them
 * when it composes. Endpoint rows join the endpoint list with id-keyed maps for loading flags,
 * test results and fetched models, and send actions to the view model.
 */
package com.talsania.app.ui.settings

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.talsania.app.data.model.ApiEndpoint

/**
 * Implementing (LazyListScope) -> Unit lets an instance stand where a lazy list expects its
 * content block. The MutableState fields are written by the edit action so that an edit dialog
 * outside this list can open prefilled.
 */
internal class SettingsScreenLazyListContent(
    private val currentEndpoint: State<ApiEndpoint?>,
    private val viewModel: SettingsViewModel,
    private val endpoints: State<List<ApiEndpoint>>,
    private val loadingEndpoints: State<Set<Long>>,
    private val endpointTestResults: State<Map<Long, Result<Int>>>,
    private val endpointModels: State<Map<Long, List<String>>>,
    private val showEditDialog: MutableState<ApiEndpoint?>,
    private val newEndpointName: MutableState<String>,
    private val newEndpointUrl: MutableState<String>,
    private val newEndpointKey: MutableState<String>,
    private val isLoadingModels: State<Boolean>,
    private val models: State<List<String>>,
) : (LazyListScope) -> Unit {

    override fun invoke(lazyColumn: LazyListScope) {
        lazyColumn.item {
            settingsScreenHeader(currentEndpoint, viewModel)
        }

        lazyColumn.item {
            settingsScreenAddEndpoint()
        }

        // The list is read once per invoke. An empty list yields exactly one placeholder item
        // instead of zero rows.
        val endpointList = settingsScreenEndpoints(endpoints)
        if (endpointList.isEmpty()) {
            lazyColumn.item {
                settingsScreenEmptyEndpoints()
            }
        } else {
            // Stable keys keep each row's remembered state with its endpoint when the list
            // reorders. Duplicate keys are rejected by the lazy list at runtime.
            lazyColumn.items(
                count = endpointList.size,
                key = { index -> settingsScreenEndpointKey(endpointList[index]) },
                contentType = { null }
            ) { index ->
                val endpoint = endpointList[index]
                // An id missing from these maps gives false, or a null test result or model list,
                // so rows for endpoints that were never tested or loaded still render.
                val isLoading = settingsScreenLoadingEndpoints(loadingEndpoints).contains(endpoint.id)
                val testResult = settingsScreenEndpointTestResults(endpointTestResults)[endpoint.id]
                val modelsList = settingsScreenEndpointModels(endpointModels)[endpoint.id]
                // With no current endpoint, the left side is null and no row is selected.
                val isSelected = settingsScreenCurrentEndpoint(currentEndpoint)?.id == endpoint.id
                
                EndpointItem(
                    endpoint = endpoint,
                    isSelected = isSelected,
                    testResult = testResult,
                    models = modelsList,
                    isLoadingModels = isLoading,
                    onSelect = { settingsScreenEndpointSelect(viewModel, endpoint) },
                    onEdit = remember(endpoint) { settingsScreenEndpointEdit(endpoint, showEditDialog, newEndpointName, newEndpointUrl, newEndpointKey) },
                    onTest = { settingsScreenEndpointTest(viewModel, endpoint) },
                    onRemove = { settingsScreenEndpointRemove(viewModel, endpoint) },
                    onLoadModels = { settingsScreenEndpointLoadModels(viewModel, endpoint) }
                )
            }
        }

        lazyColumn.item {
            settingsScreenModelsSection()
        }

        // The models card reads isLoadingModels and models, a global list separate from the
        // per-endpoint model lists above.
        lazyColumn.item {
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp)
            ) {
                settingsModelsCardContent(isLoadingModels = isLoadingModels, models = models)
            }
        }

        lazyColumn.item {
            settingsScreenBackupSection()
        }
    }
}
