/*
 * Int callback that discards its argument and does nothing.
 */
package com.talsania.app.ui.chat

private object MessageBubbleNoOp : (Int) -> Unit {
    override fun invoke(value: Int) = Unit
}
