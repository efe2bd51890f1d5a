/*
 * Restores activation from a hardware id with no token. A 403 that carries a "detail" message
 * throws it, and other failures return null.
 */
package com.talsania.app

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/** 按设备指纹恢复激活：成功返回 (token, deviceId)；失败返回 null；403 且带说明时抛错。 */
suspend fun restoreActivation(hwId: String): Pair<String, String>? = withContext(Dispatchers.IO) {
    // A blank id returns null before any request is sent.
    if (hwId.isBlank()) return@withContext null
    val body = JSONObject().put("hw_id", hwId)
    Api.client.newCall(Api.get("${Api.BASE}/v1/activate/restore", null).post(Api.body(body)).build())
        .execute().use { resp ->
            val txt = resp.body?.string() ?: ""
            if (resp.code == 403) {
                val d = runCatching { JSONObject(txt).optString("detail") }.getOrNull()
                if (!d.isNullOrBlank()) error(d)
                // A 403 without a readable detail, such as a non-JSON body, returns null like any
                // other failure.
                return@withContext null
            }
            if (!resp.isSuccessful) return@withContext null
            val o = JSONObject(txt)
            val tok = o.optString("token"); val dev = o.optString("device_id")
            // Both fields must be non-blank, so a reply with a "token" but an empty "device_id"
            // still gives null.
            if (tok.isNotBlank() && dev.isNotBlank()) tok to dev else null
        }
}
