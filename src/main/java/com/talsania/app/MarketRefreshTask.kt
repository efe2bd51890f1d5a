/*
 * Holds three Compose states and, when invoked as a suspend call, passes them unchanged to
 * refresh.
 */
package com.talsania.app

import androidx.compose.runtime.MutableState

internal class MarketRefreshTask(
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val items: MutableState<List<MarketItem>>,
) {
    suspend operator fun invoke() = refresh(loading, error, items)
}
