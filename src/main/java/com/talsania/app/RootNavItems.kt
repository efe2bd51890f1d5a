/*
 * Draws three bottom navigation items that share one MutableIntState holding the selected tab
 * index, 0, 1 or 2. An item is shown selected when the state equals its index, and clicking it
 * writes that index back. Because the caller owns the state, a click recomposes the whole bar. All
 * three items use the colors from navColors.
 */
package com.talsania.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState

// 底部导航栏的 3 个标签项，点击切换 tab 下标。
@Composable
fun RowScope.RootNavItems(tab: MutableIntState) {
    NavigationBarItem(
        selected = tab.intValue == 0,
        onClick = { tab.intValue = 0 },
        icon = { Icon(Icons.Default.Home, contentDescription = null) },
        label = { Text("聊天") },
        colors = navColors()
    )
    NavigationBarItem(
        selected = tab.intValue == 1,
        onClick = { tab.intValue = 1 },
        icon = { Icon(Icons.Default.Star, contentDescription = null) },
        label = { Text("市场") },
        colors = navColors()
    )
    NavigationBarItem(
        selected = tab.intValue == 2,
        onClick = { tab.intValue = 2 },
        icon = { Icon(Icons.Default.Person, contentDescription = null) },
        label = { Text("我的") },
        colors = navColors()
    )
}
