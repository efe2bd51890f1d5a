/*
 * Draws the inner content of a row-scoped button slot as a function object. When isLoading is true
 * it shows a small spinner and a busy label; otherwise it shows a refresh icon and a load label,
 * both labels in the small label style.
 */
package com.talsania.app.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * isLoading is fixed at construction, so showing a different state takes a new instance; the scope
 * argument is never read.
 */
internal class EndpointItemButtonContent(private val isLoading: Boolean) :
    @Composable RowScope.() -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
            // The leading graphic plus spacer totals 20dp in both branches (14 + 6 versus 16 + 4),
            // so the label starts at the same offset in either state.
            if (isLoading) {
                CircularProgressIndicator(
                    modifier = Modifier.size(14.dp),
                    strokeWidth = 2.dp,
                )
                Spacer(Modifier.width(6.dp))
                Text(
                    "加载中...",
                    style = MaterialTheme.typography.labelSmall
                )
            } else {
                Icon(
                    Icons.Default.Refresh,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                )
                Spacer(Modifier.width(4.dp))
                Text(
                    "加载模型",
                    style = MaterialTheme.typography.labelSmall
                )
            }
    }
}
