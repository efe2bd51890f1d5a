/*
 * Adapts the view model's model reload to a plain no-argument callback.
 */
package com.talsania.app.ui.settings

internal class SettingsScreenReloadModelsAction(private val viewModel: SettingsViewModel) :
    () -> Unit {
    override fun invoke() {
            viewModel.loadModels()
    }
}
