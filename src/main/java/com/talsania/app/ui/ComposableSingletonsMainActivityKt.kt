package com.talsania.app.ui

import androidx.compose.runtime.Composable
import com.talsania.app.ui.theme.AIChatAppTheme

// Content lambdas used by MainActivity.
internal object `ComposableSingletons$MainActivityKt` {
    internal val appContent: @Composable () -> Unit = {
        AIChatApp()
    }

    /**
     * The theme wraps appContent, so AIChatApp reads colors and typography from AIChatAppTheme.
     */
    internal val themedAppContent: @Composable () -> Unit = {
        AIChatAppTheme(
            content = appContent,
        )
    }
}
