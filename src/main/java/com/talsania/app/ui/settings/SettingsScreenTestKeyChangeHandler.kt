/*
 * Copies each new key text from a field change into the shared testKey state, unfiltered.
 */
package com.talsania.app.ui.settings

import androidx.compose.runtime.MutableState

internal class SettingsScreenTestKeyChangeHandler(private val testKey: MutableState<String>) :
    (String) -> Unit {
    override fun invoke(it: String) {
            testKey.value = it
    }
}
