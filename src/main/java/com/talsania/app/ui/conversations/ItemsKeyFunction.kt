/*
 * Turns a per-item key selector into an index-based key lookup over the items list.
 */
package com.talsania.app.ui.conversations

class ItemsKeyFunction(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(
        items[index]
    )
}
