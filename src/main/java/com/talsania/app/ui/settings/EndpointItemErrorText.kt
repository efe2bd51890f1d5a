/*
 * Renders a failure line for a column-scoped slot: a cross mark followed by the error's message,
 * padded 8dp, in the error-container text color and small body style.
 */
package com.talsania.app.ui.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

internal class EndpointItemErrorText(private val error: Throwable) :
    @Composable ColumnScope.() -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope) {
            // error.message may be null, and the string template then prints the word null after
            // the mark.
            Text(
                "✗ ${error.message}",
                modifier = androidx.compose.ui.Modifier.padding(8.dp),
                color = MaterialTheme.colorScheme.onErrorContainer,
                style = MaterialTheme.typography.bodySmall,
            )
    }
}
