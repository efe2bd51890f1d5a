/*
 * Prepares and opens the add-endpoint dialog by writing to four MutableState holders shared with
 * the screen. The three text fields are emptied, and then the visibility flag is raised so the
 * form opens blank.
 */
package com.talsania.app.ui.settings

import androidx.compose.runtime.MutableState

internal class SettingsScreenOpenAddDialogAction(
    private val newEndpointName: MutableState<String>,
    private val newEndpointUrl: MutableState<String>,
    private val newEndpointKey: MutableState<String>,
    private val showAddDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
            // Clear the form fields before showing the dialog
            newEndpointName.value = ""
            newEndpointUrl.value = ""
            newEndpointKey.value = ""
            showAddDialog.value = true
    }
}
