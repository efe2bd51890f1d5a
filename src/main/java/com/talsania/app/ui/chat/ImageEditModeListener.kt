/*
 * Wraps an image-edit-mode callback as a function object that forwards each toggle unchanged.
 */
package com.talsania.app.ui.chat

private class ImageEditModeListener(
    private val onImageEditModeChange: (Boolean) -> Unit
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        onImageEditModeChange(enabled)
    }
}
