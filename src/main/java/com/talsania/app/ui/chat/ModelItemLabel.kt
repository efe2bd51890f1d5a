/*
 * Shows one model name in the small body style on a single line, ending overflow with an ellipsis.
 */
package com.talsania.app.ui.chat

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow

@Composable
internal fun ModelItemLabel(model: String) {
    Text(
        text = model,
        style = MaterialTheme.typography.bodySmall,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis
    )
}
