/*
 * Adapts a per-item contentType selector to an index-based lookup over items; an index outside
 * items throws.
 */
package com.talsania.app.ui.conversations

class ItemsContentTypeFunction(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(
        items[index]
    )
}
