/*
 * Draws the app's top bar from shared state. The title and the add button's visibility come from
 * currentRoute.value on each composition, the menu button toggles drawerState, and the add button
 * navigates with navController. Drawer open and close are suspend calls, so both buttons launch
 * them in the supplied scope rather than calling them directly from the click handler.
 */
package com.talsania.app.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.DrawerState
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.talsania.app.ui.navigation.Screen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class AppTopBar(
    private val currentRoute: MutableState<String>,
    private val scope: CoroutineScope,
    private val drawerState: DrawerState,
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke() {
        // Colors are read from MaterialTheme inside composition, so the bar uses the current
        // theme's background and onBackground.
        val colors =
            TopAppBarDefaults.topAppBarColors(
                containerColor = MaterialTheme.colorScheme.background,
                titleContentColor = MaterialTheme.colorScheme.onBackground
            )
        TopAppBar(
            title = {
                val title =
                    when (currentRoute.value) {
                        // The chat list and chat routes share one title, and any route not listed
                        // here, NewChat included, falls back to that same title.
                        Screen.ChatList.route, Screen.Chat.route -> "月下AI"
                        Screen.Settings.route -> "设置"
                        Screen.Agents.route -> "智能体"
                        else -> "月下AI"
                    }
                Text(title, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineSmall)
            },
            navigationIcon = {
                IconButton(
                    onClick = {
                        scope.launch {
                            // The toggle checks isOpen when the coroutine runs, so one tap closes
                            // an open drawer or opens a closed one.
                            if (drawerState.isOpen) {
                                drawerState.close()
                            } else {
                                drawerState.open()
                            }
                        }
                    }
                ) {
                    Icon(
                        Icons.Default.Menu,
                        contentDescription = "Menu"
                    )
                }
            },
            actions = {
                if (currentRoute.value == Screen.ChatList.route || currentRoute.value == Screen.Chat.route) {
                    // Shown only on the chat list and chat routes. The close is launched
                    // asynchronously, so navigating to NewChat does not wait for the drawer to
                    // finish closing.
                    IconButton(
                        onClick = {
                            scope.launch { drawerState.close() }
                            navController.navigate(Screen.NewChat.route)
                        }
                    ) {
                        Icon(
                            Icons.Default.Add,
                            contentDescription = "New Chat",
                            modifier = Modifier.size(24.dp)
                        )
                    }
                }
            },
            colors = colors
        )
    }
}
