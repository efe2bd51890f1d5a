/*
 * Content-type selector that ignores its item and always returns null.
 */
package com.talsania.app.ui.conversations

object ItemsNullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
