/*
 * Fills a lazy list with one bubble per message, keyed by index, plus a spinner row while loading.
 */
package com.talsania.app.ui.chat

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import com.talsania.app.data.model.Message

private class MessageListContent(
    private val messages: List<Message>,
    private val isLoading: Boolean,
    private val onRevokeMessage: (Int) -> Unit
) : (LazyListScope) -> Unit {
    override fun invoke(listScope: LazyListScope) {
        // Lazy list keys must be unique, so two messages sharing an index would throw.
        listScope.items(
            items = messages,
            key = { message -> message.index }
        ) { message ->
            MessageBubble(
                message = message,
                onRevoke = onRevokeMessage
            )
        }
        // Loading row until the assistant reply starts appearing
        if (isLoading && (messages.lastOrNull()?.role != "assistant")) {
            // With no messages, lastOrNull gives null, so the spinner still shows while loading.
            listScope.item {
                CircularProgressIndicator()
            }
        }
    }
}
