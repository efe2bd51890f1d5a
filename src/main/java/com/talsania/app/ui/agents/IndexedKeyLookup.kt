/*
 * Maps an index to the key of the list item at that index, and an index out of range throws.
 */
package com.talsania.app.ui.agents

internal class IndexedKeyLookup(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
