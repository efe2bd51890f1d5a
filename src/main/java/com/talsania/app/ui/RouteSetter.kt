/*
 * A one-argument function object that writes the given route into shared route state.
 */
package com.talsania.app.ui

import androidx.compose.runtime.MutableState

private class RouteSetter(
    private val currentRoute: MutableState<String>
) : Function1<String, Unit> {
    override fun invoke(route: String) {
        currentRoute.value = route
    }
}
