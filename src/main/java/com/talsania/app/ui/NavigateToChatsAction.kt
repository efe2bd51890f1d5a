/*
 * Closes the drawer, goes back to the chat list and records that route in the shared holder.
 */
package com.talsania.app.ui

import androidx.compose.material3.DrawerState
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController

import com.talsania.app.ui.navigation.Screen

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Action to navigate to chats screen and close drawer
 */
internal class NavigateToChatsAction(
    private val scope: CoroutineScope,
    private val navController: NavHostController,
    private val drawerState: DrawerState,
    private val currentRoute: MutableState<String>
) : () -> Unit {

    override fun invoke() {
        scope.launch { drawerState.close() }
        navController.navigate(Screen.ChatList.route) {
            // If the chat list is on the back stack, inclusive popUpTo drops it and all entries
            // above it before pushing a fresh one.
            popUpTo(Screen.ChatList.route) { inclusive = true }
        }
        currentRoute.value = Screen.ChatList.route
    }
}
