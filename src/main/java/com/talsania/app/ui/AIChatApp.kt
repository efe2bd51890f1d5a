/*
 * Builds the app's root UI: a surface in the theme's background colour holding a modal navigation
 * drawer. The drawer pane and the main pane are both built from the same navigation controller,
 * drawer state, coroutine scope and current-route holder. Because they share these single
 * instances, either pane can change the route or open and close the drawer, and the other pane
 * sees the change.
 */
package com.talsania.app.ui

import androidx.compose.material3.DrawerValue
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.Surface
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.navigation.compose.rememberNavController

import com.talsania.app.ui.navigation.Screen

@Composable
fun AIChatApp() {
    val navController = rememberNavController()
    val drawerState = rememberDrawerState(DrawerValue.Closed)
    val scope = rememberCoroutineScope()
    // Kept across recompositions and starting at the chat list route; it is separate from the
    // navigation controller, so the navigate actions set it themselves.
    val currentRoute = remember { mutableStateOf(Screen.ChatList.route) }

    Surface(
        color = MaterialTheme.colorScheme.background
    ) {
        ModalNavigationDrawer(
            drawerContent = {
                DrawerContent(
                    scope = scope,
                    drawerState = drawerState,
                    currentRoute = currentRoute,
                    navController = navController
                )
            },
            drawerState = drawerState
        ) {
            MainContent(
                currentRoute = currentRoute,
                scope = scope,
                drawerState = drawerState,
                navController = navController
            )
        }
    }
}
