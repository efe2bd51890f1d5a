/*
 * Stateless singleton that maps each conversation to its id string.
 */
package com.talsania.app.ui.conversations

import com.talsania.app.data.model.Conversation

internal object ConversationIdKey : (Conversation) -> Any? {
    /**
     * The override narrows the declared Any? result to String, so it never returns null.
     */
    override fun invoke(conversation: Conversation): String = conversation.id
}
