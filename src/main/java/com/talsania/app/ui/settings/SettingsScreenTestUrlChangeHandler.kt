/*
 * Copies each new URL text from a field change into the shared testUrl state, unfiltered.
 */
package com.talsania.app.ui.settings

import androidx.compose.runtime.MutableState

internal class SettingsScreenTestUrlChangeHandler(private val testUrl: MutableState<String>) :
    (String) -> Unit {
    override fun invoke(it: String) {
            testUrl.value = it
    }
}
