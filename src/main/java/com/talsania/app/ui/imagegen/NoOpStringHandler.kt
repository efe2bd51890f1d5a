package com.talsania.app.ui.imagegen

/**
 * Singleton (String) -> Unit callback whose invoke discards its argument.
 */
object NoOpStringHandler : (String) -> Unit {
    override fun invoke(value: String) {}
}
