/*
 * Creates a conversation, waits briefly, then opens its chat screen.
 */
package com.talsania.app.ui.navigation

import androidx.navigation.NavHostController
import com.talsania.app.ui.conversations.ConversationsViewModel

suspend fun openNewConversation(
    viewModel: ConversationsViewModel,
    navController: NavHostController
) {
    val conversation = viewModel.createConversation()
    kotlinx.coroutines.delay(100)
    navController.navigate(Screen.Chat.createRoute(conversation.id)) {
        // Entries above ChatList are removed, so going back from the chat returns to the list.
        popUpTo(Screen.ChatList.route) { inclusive = false }
    }
}
