/*
 * Posts the device id, token and hardware id to the activation-verify endpoint, with null passed
 * as the request token. Only a 403 yields false.
 */
package com.talsania.app

import org.json.JSONObject

// ── 激活校验 ───────────────────────────────────────────────────
// 只有 403 视为校验失败(附带服务端 detail),其他状态一律放行
internal suspend fun verifyActivationBlock(deviceId: String, token: String, hwId: String): Pair<Boolean, String?> {
    val payload = JSONObject().put("device_id", deviceId).put("token", token).put("hw_id", hwId)
    Api.client.newCall(
        Api.get("${Api.BASE}/v1/activate/verify", null).post(Api.body(payload)).build()
    ).execute().use { resp ->
        if (resp.code == 403) {
            // A blank detail or a body that is not JSON becomes a null message.
            val detail = runCatching { JSONObject(resp.body?.string().orEmpty()).optString("detail") }.getOrNull()
            return false to detail?.ifBlank { null }
        }
        return true to null
    }
}
