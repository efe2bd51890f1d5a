/*
 * Fills a LazyColumn with a preset-agent section, a custom-agent section and a closing tools
 * header, and an empty section emits nothing. Cards read the selected-id state while composing and
 * send selection to the view model.
 */
package com.talsania.app.ui.agents

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.State
import com.talsania.app.data.model.Agent

internal class AgentsLazyListContent(
    private val presetAgents: List<Agent>,
    private val customAgents: List<Agent>,
    private val selectedAgentId: State<String>,
    private val viewModel: AgentsViewModel
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        if (presetAgents.isNotEmpty()) {
            lazyColumn.item {
                SectionHeader(title = "预设助手")
            }
            // Items are given by index with no key, so cards are identified by their position
            // within the section.
            lazyColumn.items(
                count = presetAgents.size
            ) { index ->
                val agent = presetAgents[index]
                // Preset cards pass a null delete handler, unlike custom cards.
                AgentCard(
                    agent = agent,
                    isSelected = agent.id == selectedAgentId.value,
                    onSelect = { viewModel.selectAgent(agent.id) },
                    onDelete = null
                )
            }
        }

        if (customAgents.isNotEmpty()) {
            lazyColumn.item {
                SectionHeader(title = "自定义助手")
            }
            lazyColumn.items(
                count = customAgents.size
            ) { index ->
                val agent = customAgents[index]
                // Custom cards pass a delete handler that removes the agent by id through the view
                // model.
                AgentCard(
                    agent = agent,
                    isSelected = agent.id == selectedAgentId.value,
                    onSelect = { viewModel.selectAgent(agent.id) },
                    onDelete = { viewModel.deleteAgent(agent.id) }
                )
            }
        }

        lazyColumn.item {
            SectionHeader(title = "AI 工具")
        }
    }
}
