/*
 * Wraps a (String) -> Unit callback as a no-argument action that reports one conversation's id
 * when invoked.
 */
package com.talsania.app.ui.conversations

import com.talsania.app.data.model.Conversation

internal class ConversationClickAction(
    private val onConversationClick: (String) -> Unit,
    private val conversation: Conversation,
) : () -> Unit {
    override fun invoke() {
        onConversationClick(conversation.id)
    }
}
