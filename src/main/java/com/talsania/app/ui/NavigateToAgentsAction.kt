/*
 * A drawer action that closes the drawer, opens the agents screen and records that route in the
 * shared route holder.
 */
package com.talsania.app.ui

import androidx.compose.material3.DrawerState
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController

import com.talsania.app.ui.navigation.Screen

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Action to navigate to agents screen and close drawer
 */
internal class NavigateToAgentsAction(
    private val scope: CoroutineScope,
    private val navController: NavHostController,
    private val drawerState: DrawerState,
    private val currentRoute: MutableState<String>
) : () -> Unit {

    override fun invoke() {
        // Closing is launched, not awaited, so navigation and the route update happen while the
        // drawer animates shut.
        scope.launch { drawerState.close() }
        navController.navigate(Screen.Agents.route)
        currentRoute.value = Screen.Agents.route
    }
}
