/*
 * Adapts a per-item span function to the index-based form the lazy grid calls, looking each index
 * up in items before delegating.
 */
package com.talsania.app

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

private class MarketItemsSpan(
    private val span: (LazyGridItemSpanScope, MarketItem) -> GridItemSpan,
    private val items: List<MarketItem>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan = span(scope, items[index])
}
