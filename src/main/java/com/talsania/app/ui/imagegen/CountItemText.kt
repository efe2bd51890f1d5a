/*
 * Shows one count option as its number followed by a unit suffix.
 */
package com.talsania.app.ui.imagegen

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class CountItemText(private val c: Int) {
    @Composable
    operator fun invoke() {
        Text("${c} 张")
    }
}
