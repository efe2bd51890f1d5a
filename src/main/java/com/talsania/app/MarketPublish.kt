/*
 * Publishes a character to the market by POSTing its fields as JSON, and returns the id the server
 * assigns. It runs on the IO dispatcher because the OkHttp call blocks.
 */
package com.talsania.app

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/** 上架到广场。返回广场 id。 */
suspend fun marketPublish(
    sourceKey: String, name: String, gender: String,
    publicSetting: String, avatarB64: String?, backgroundB64: String?,
): Int = withContext(Dispatchers.IO) {
    val token = Api.ensureToken()
    val body = JSONObject().put("source_key", sourceKey).put("name", name)
        .put("gender", gender).put("public_setting", publicSetting).also {
            // A null image leaves its key out of the JSON instead of sending a JSON null.
            if (avatarB64 != null)     it.put("avatar_b64", avatarB64)
            if (backgroundB64 != null) it.put("background_b64", backgroundB64)
        }
    Api.client.newCall(Api.get("${Api.BASE}/v1/market/publish", token).post(Api.body(body)).build()).execute().use { r ->
        val txt = r.body?.string() ?: ""
        if (!r.isSuccessful) {
            // The error message comes from the "detail" field when the body parses as JSON.
            // Otherwise the message reports the HTTP code.
            val d = runCatching { JSONObject(txt).optString("detail") }.getOrNull()
            error(d?.takeIf { it.isNotBlank() } ?: "发布失败 HTTP ${r.code}")
        }
        // A success body without an integer "id" gives 0.
        JSONObject(txt).optInt("id", 0)
    }
}
