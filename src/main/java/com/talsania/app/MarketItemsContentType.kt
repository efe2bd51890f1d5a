/*
 * Adapts a per-item content type function to an index lookup over items.
 */
package com.talsania.app

internal class MarketItemsContentType(
    private val contentType: (MarketItem) -> Any?,
    private val items: List<MarketItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
