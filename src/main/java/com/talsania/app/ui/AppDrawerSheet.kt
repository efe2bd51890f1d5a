/*
 * Wraps the drawer content in a modal drawer sheet colored with the theme's background and
 * onBackground colors, and forwards the scope, drawer state, shared route state and nav controller
 * unchanged to AppDrawerSheetContent.
 */
package com.talsania.app.ui

import androidx.compose.material3.DrawerState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import kotlinx.coroutines.CoroutineScope

private class AppDrawerSheet(
    private val scope: CoroutineScope,
    private val drawerState: DrawerState,
    private val currentRoute: MutableState<String>,
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke() {
        ModalDrawerSheet(
            drawerContainerColor = MaterialTheme.colorScheme.background,
            drawerContentColor = MaterialTheme.colorScheme.onBackground
        ) {
            // Passing these same objects lets the content work on this drawer's state and on the
            // shared route.
            AppDrawerSheetContent(scope, drawerState, currentRoute, navController)
        }
    }
}
