/*
 * Opens the add dialog by delegating to the view model's showAddDialog.
 */
package com.talsania.app.ui.agents

internal class ShowAddDialogAction(
    private val viewModel: AgentsViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.showAddDialog()
    }
}
