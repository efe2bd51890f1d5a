/*
 * Holds the same three Compose states as a retry handler, and invoking it suspends and delegates
 * to refresh.
 */
package com.talsania.app

import androidx.compose.runtime.MutableState

internal class MarketRetryTask(
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val items: MutableState<List<MarketItem>>,
) {
    suspend operator fun invoke() = refresh(loading, error, items)
}
