/*
 * A suspend function object that opens the held drawer and ignores its scope argument.
 */
package com.talsania.app.ui

import androidx.compose.material3.DrawerState
import kotlinx.coroutines.CoroutineScope

private class OpenDrawerAction(
    private val drawerState: DrawerState
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        drawerState.open()
    }
}
