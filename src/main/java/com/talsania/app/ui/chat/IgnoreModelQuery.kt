/*
 * Query callback that discards the string it receives and does nothing.
 */
package com.talsania.app.ui.chat

internal object IgnoreModelQuery : (String) -> Unit {
    override fun invoke(it: String) {
    }
}
