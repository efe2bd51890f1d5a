/*
 * A no-argument function object that closes the drawer by launching its suspending close in the
 * given scope, so invoking it returns immediately.
 */
package com.talsania.app.ui

import androidx.compose.material3.DrawerState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Action to close the navigation drawer
 */
internal class CloseDrawerAction(
    private val scope: CoroutineScope,
    private val drawerState: DrawerState
) : () -> Unit{
    override fun invoke() {
        scope.launch { drawerState.close() }
    }

}
