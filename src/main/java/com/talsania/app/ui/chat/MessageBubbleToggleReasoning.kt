/*
 * Zero-argument action that flips showReasoning, writing back the negation of its current read
 * value.
 */
package com.talsania.app.ui.chat

import androidx.compose.runtime.MutableState

private class MessageBubbleToggleReasoning(
    private val showReasoning: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        writeShowReasoning(showReasoning, !readShowReasoning(showReasoning))
    }
}
