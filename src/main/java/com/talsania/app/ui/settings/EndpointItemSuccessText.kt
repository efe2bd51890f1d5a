/*
 * Renders a success line for a column-scoped slot that reports the model count, padded 8dp, in the
 * tertiary-container text color.
 */
package com.talsania.app.ui.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

internal class EndpointItemSuccessText(private val count: Int) :
    @Composable ColumnScope.() -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope) {
            // count is inserted as-is, with no range check, so 0 or a negative value prints
            // unchanged.
            Text(
                "✓ 连接成功，${count} 个模型",
                modifier = androidx.compose.ui.Modifier.padding(8.dp),
                color = MaterialTheme.colorScheme.onTertiaryContainer,
                style = MaterialTheme.typography.bodySmall,
            )
    }
}
