/*
 * Composable that draws a 20dp icon reflecting showReasoning: the collapse arrow and its label
 * while true, the expand arrow otherwise.
 */
package com.talsania.app.ui.chat

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
private fun ReasoningToggleIcon(showReasoning: MutableState<Boolean>) {
    // Icon and contentDescription both read showReasoning, so they switch together when it
    // changes; the tint stays fixed.
    Icon(
        imageVector = if (readShowReasoning(showReasoning)) Icons.Default.ExpandLess else Icons.Default.ExpandMore,
        contentDescription = if (readShowReasoning(showReasoning)) "收起" else "展开",
        modifier = Modifier.size(20.dp),
        tint = Color(0xFF7C4DFF)
    )
}
