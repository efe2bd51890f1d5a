/*
 * Shows a successful connection test with the number of models fetched, padded 12dp in the
 * tertiary-container text color.
 */
package com.talsania.app.ui.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

internal class SettingsScreenTestSuccessText(private val count: Int) :
    @Composable ColumnScope.() -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope) {
            // count is printed verbatim, so 0 still reads as a success line.
            Text(
                "✓ 连接成功！获取到 ${count} 个模型",
                modifier = androidx.compose.ui.Modifier.padding(12.dp),
                color = MaterialTheme.colorScheme.onTertiaryContainer,
            )
    }
}
