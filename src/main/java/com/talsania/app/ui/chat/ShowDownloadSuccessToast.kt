/*
 * Shows a short toast saying the image was saved to the album.
 */
package com.talsania.app.ui.chat

import android.content.Context
import android.widget.Toast

private suspend fun showDownloadSuccessToast(context: Context) {
    Toast.makeText(context, "图片已保存到相册", Toast.LENGTH_SHORT).show()
}
