/*
 * Discards edits, since the count field is read-only.
 */
package com.talsania.app.ui.imagegen

internal object CountValueChange : Function1<String, Unit> {
    override operator fun invoke(it: String) {
    }
}
