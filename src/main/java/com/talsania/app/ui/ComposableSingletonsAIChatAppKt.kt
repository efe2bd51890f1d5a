package com.talsania.app.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

// Shared icon and title lambdas used by the AIChatApp screen.
internal object `ComposableSingletons$AIChatAppKt` {
    /**
     * Close icon with a spoken label for screen readers, drawn at 28dp in onSurface so it
     * contrasts with the surface it sits on.
     */
    internal val closeDrawerIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = "关闭侧边栏",
            modifier = Modifier.size(28.dp),
            tint = MaterialTheme.colorScheme.onSurface,
        )
    }

    internal val conversationsTitle: @Composable () -> Unit = {
        Text(
            text = "对话列表",
            fontWeight = FontWeight.Medium,
            style = MaterialTheme.typography.titleMedium,
        )
    }

    /**
     * contentDescription is null, so accessibility services skip this icon; it appears to pair
     * with the title text in conversationsTitle, which carries the meaning.
     */
    internal val conversationsIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Menu,
            contentDescription = null,
            modifier = Modifier.size(22.dp),
        )
    }

    internal val agentsTitle: @Composable () -> Unit = {
        Text(
            text = "智能体",
            fontWeight = FontWeight.Medium,
            style = MaterialTheme.typography.titleMedium,
        )
    }

    /**
     * Decorative like conversationsIcon; a 22dp size keeps it aligned with the other list icons in
     * conversationsIcon and settingsIcon.
     */
    internal val agentsIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Person,
            contentDescription = null,
            modifier = Modifier.size(22.dp),
        )
    }

    internal val settingsTitle: @Composable () -> Unit = {
        Text(
            text = "设置",
            fontWeight = FontWeight.Medium,
            style = MaterialTheme.typography.titleMedium,
        )
    }

    /**
     * Decorative settings icon; the announced name comes from the text in settingsTitle.
     */
    internal val settingsIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Settings,
            contentDescription = null,
            modifier = Modifier.size(22.dp),
        )
    }

    /**
     * Unlike conversationsIcon, this menu icon stands alone, so it needs its own description and
     * uses onBackground because it sits on the background.
     */
    internal val menuIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Menu,
            contentDescription = "菜单",
            modifier = Modifier.size(28.dp),
            tint = MaterialTheme.colorScheme.onBackground,
        )
    }

    /**
     * Add icon matching menuIcon in size and tint.
     */
    internal val newConversationIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Add,
            contentDescription = "新建对话",
            modifier = Modifier.size(28.dp),
            tint = MaterialTheme.colorScheme.onBackground,
        )
    }
}
