/*
 * Builds a no-argument click action that reads the current prompt, count, size, model and quality
 * state and starts image generation in the given coroutine scope.
 */
package com.talsania.app.ui.imagegen

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class GenerateImageClick(
    private val scope: CoroutineScope,
    private val viewModel: ImageGenViewModel,
    private val prompt: MutableState<String>,
    private val count: MutableIntState,
    private val size: MutableState<String>,
    private val model: MutableState<String>,
    private val quality: MutableState<String>,
) : () -> Unit {
    /**
     * Any quality other than "hd" is sent as null.
     */
    override fun invoke() { scope.launch { viewModel.generateImage(readPrompt(prompt), readCount(count), readSize(size), readModel(model), if (readQuality(quality) == "hd") "hd" else null) } }
}
