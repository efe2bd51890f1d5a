/*
 * Suspends while showing a fixed file-too-large message in the given snackbar host.
 */
package com.talsania.app.ui.chat

import androidx.compose.material3.SnackbarHostState

private suspend fun showFileTooLargeSnackbar(snackbarHostState: SnackbarHostState) {
    snackbarHostState.showSnackbar("文件内容过长，请选择小于50KB的文件")
}
