/*
 * Sends a throwaway GET to the health endpoint. Any error is swallowed, and the response is closed
 * unread.
 */
package com.talsania.app

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

/** 预热 TCP/TLS 连接。失败忽略。 */
suspend fun prewarm() = withContext(Dispatchers.IO) {
    runCatching {
        Api.client.newCall(Request.Builder().url("${Api.BASE}/health").get().build())
            .execute().close()
    }
    // Returns Unit rather than the Result from runCatching.
    Unit
}
