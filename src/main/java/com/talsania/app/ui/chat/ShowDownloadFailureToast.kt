/*
 * Shows a short save-failure toast ending in the exception's message, printed as null when absent.
 */
package com.talsania.app.ui.chat

import android.content.Context
import android.widget.Toast

private suspend fun showDownloadFailureToast(context: Context, e: java.lang.Exception) {
    Toast.makeText(context, "保存失败: ${e.message}", Toast.LENGTH_SHORT).show()
}
