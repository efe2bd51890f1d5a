/*
 * Hides the test dialog by setting its shared flag to false, then asks the view model to clear the
 * stored test result.
 */
package com.talsania.app.ui.settings

import androidx.compose.runtime.MutableState

internal class SettingsScreenCloseTestDialogAction(
    private val viewModel: SettingsViewModel,
    private val showTestDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
            showTestDialog.value = false
            viewModel.clearTestResult()
    }
}
