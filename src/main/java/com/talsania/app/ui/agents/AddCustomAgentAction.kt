/*
 * Passes name, description and prompt unchanged, in that order, to the view model's
 * addCustomAgent.
 */
package com.talsania.app.ui.agents

internal class AddCustomAgentAction(
    private val viewModel: AgentsViewModel
) : (String, String, String) -> Unit {
    override fun invoke(name: String, desc: String, prompt: String) {
        viewModel.addCustomAgent(name, desc, prompt)
    }
}
