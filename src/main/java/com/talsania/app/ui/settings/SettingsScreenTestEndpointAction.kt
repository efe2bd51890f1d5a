/*
 * Runs the view model's endpoint test with the URL and key read from shared state when invoked, so
 * the latest edits are used.
 */
package com.talsania.app.ui.settings

import androidx.compose.runtime.MutableState

internal class SettingsScreenTestEndpointAction(
    private val viewModel: SettingsViewModel,
    private val testUrl: MutableState<String>,
    private val testKey: MutableState<String>
) : () -> Unit {
    override fun invoke() {
            viewModel.testEndpoint(
                testUrl.value,
                testKey.value
            )
    }
}
