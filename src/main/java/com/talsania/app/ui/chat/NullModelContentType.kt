/*
 * Content-type function that ignores its argument and always returns null.
 */
package com.talsania.app.ui.chat

object NullModelContentType : (Any?) -> Nothing? {
    override fun invoke(o: Any?): Nothing? = null
}
