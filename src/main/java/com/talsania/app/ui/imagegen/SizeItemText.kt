/*
 * Composable wrapper that shows one size label as a dropdown item's text.
 */
package com.talsania.app.ui.imagegen

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

class SizeItemText(private val s: String) {
    @Composable
    operator fun invoke() {
        Text(s)
    }
}
