/*
 * Composable wrapper that shows one model name as a dropdown item's text.
 */
package com.talsania.app.ui.imagegen

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

class ModelItemText(private val m: String) {
    @Composable
    operator fun invoke() {
        Text(m)
    }
}
