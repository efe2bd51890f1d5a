package com.talsania.app.ui.imagegen

/**
 * Singleton (String) -> Unit callback whose invoke discards the value it receives.
 */
object SizeFieldChange : (String) -> Unit {
    override fun invoke(value: String) {}
}
