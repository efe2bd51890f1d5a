/*
 * Function object that, when called, writes its captured item into the shared selection state.
 */
package com.talsania.app

import androidx.compose.runtime.MutableState

internal class MarketSelectAction(
    private val item: MarketItem,
    private val selected: MutableState<MarketItem?>,
) : () -> Unit {
    override fun invoke() { selected.value = item }
}
