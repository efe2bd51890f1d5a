/*
 * Lambda that ignores its argument and always returns null.
 */
package com.talsania.app

// Default item key: no explicit key.
private class MarketItemsDefaultKey : (Any?) -> Any? {
    override fun invoke(it: Any?): Any? = null
}
