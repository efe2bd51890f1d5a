/*
 * Shows the same short saved-to-album toast text as showDownloadSuccessToast.
 */
package com.talsania.app.ui.chat

import android.content.Context
import android.widget.Toast

private suspend fun showDownloadSuccessToastRetry(context: Context) {
    Toast.makeText(context, "图片已保存到相册", Toast.LENGTH_SHORT).show()
}
