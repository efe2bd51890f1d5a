/*
 * Turns a grid index into a key by looking up items[index].
 */
package com.talsania.app

internal class MarketItemsKeyAt(
    private val key: (MarketItem) -> Any,
    private val items: List<MarketItem>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
