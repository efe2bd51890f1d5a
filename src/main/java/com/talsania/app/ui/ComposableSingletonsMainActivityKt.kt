package com.talsania.app.ui

import androidx.compose.runtime.Composable
import com.talsania.app.ui.theme.AIChatAppTheme

// Content lambdas used by MainActivity.
internal object `ComposableSingletons$MainActivityKt` {
    internal val lambda_1: @Composable () -> Unit = {
        AIChatApp()
    }

    /**
     * The theme wraps lambda_1, so AIChatApp reads colors and typography from AIChatAppTheme.
     */
    internal val lambda_2: @Composable () -> Unit = {
        AIChatAppTheme(
            content = lambda_1,
        )
    }
}
