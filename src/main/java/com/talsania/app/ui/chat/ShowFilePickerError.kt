/*
 * Suspends while a snackbar shows the read-failure prefix plus the exception's message.
 */
package com.talsania.app.ui.chat

import androidx.compose.material3.SnackbarHostState

private suspend fun showFilePickerError(snackbarHostState: SnackbarHostState, e: java.lang.Exception) {
    snackbarHostState.showSnackbar("读取文件失败: ${e.message}")
}
