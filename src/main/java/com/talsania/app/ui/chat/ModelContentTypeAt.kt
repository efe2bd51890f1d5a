/*
 * Maps an index to contentType(items[i]); an out-of-range index throws.
 */
package com.talsania.app.ui.chat

class ModelContentTypeAt(private val contentType: (Any?) -> Any?, private val items: List<String>) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
