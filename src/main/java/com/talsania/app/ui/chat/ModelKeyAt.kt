/*
 * Maps an index to key(items[i]); an out-of-range index throws.
 */
package com.talsania.app.ui.chat

class ModelKeyAt(private val key: (Any?) -> Any?, private val items: List<String>) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = key(items[i])
}
