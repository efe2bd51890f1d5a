/*
 * Composable item renderer for a lazy list that looks up the element at an index in items, casts
 * it to a Conversation and draws it with ConversationItem. It wires click, delete and rename to
 * small action objects that share the three MutableState holders passed in.
 */
package com.talsania.app.ui.conversations

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class ConversationItemContent(
    private val items: List<Any?>,
    private val dateFormat: java.text.SimpleDateFormat,
    private val onConversationClick: (String) -> Unit,
    private val showDeleteDialogDelegate: MutableState<String?>,
    private val showRenameDialogDelegate: MutableState<String?>,
    private val renameTextDelegate: MutableState<String>,
) : @Composable (androidx.compose.foundation.lazy.LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: androidx.compose.foundation.lazy.LazyItemScope, index: Int) {
        // Throws ClassCastException if the element is not a Conversation, so items must hold only
        // conversations.
        val conversation = items[index] as com.talsania.app.data.model.Conversation
        ConversationItem(
            conversation = conversation,
            dateFormat = dateFormat,
            onClick = ConversationClickAction(onConversationClick, conversation),
            onDeleteClick = ConversationDeleteAction(conversation, showDeleteDialogDelegate),
            onRenameClick = ConversationRenameAction(
                conversation,
                showRenameDialogDelegate,
                renameTextDelegate,
            ),
        )
    }
}
