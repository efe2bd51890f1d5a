/*
 * Shows a failed connection test as a cross mark, a failure label and the error's message, padded
 * 12dp in the error-container text color.
 */
package com.talsania.app.ui.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

internal class SettingsScreenTestErrorText(private val error: Throwable) :
    @Composable ColumnScope.() -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope) {
            // A null message prints as the word null, because the string template inserts it
            // unchanged.
            Text(
                "✗ 连接失败: ${error.message}",
                modifier = androidx.compose.ui.Modifier.padding(12.dp),
                color = MaterialTheme.colorScheme.onErrorContainer,
            )
    }
}
