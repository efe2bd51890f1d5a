/*
 * Updates the nickname, the avatar or both with a PUT to the endpoint that myProfile reads. It
 * returns the values the server sends back.
 */
package com.talsania.app

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/** 保存“我”资料（昵称 / 头像 base64）；返回新 (nickname, avatarUrl)。 */
suspend fun saveMyProfile(nickname: String?, avatarB64: String?): Pair<String, String?> = withContext(Dispatchers.IO) {
    val token = Api.ensureToken()
    // Only non-null arguments are put in the body.
    val body = JSONObject().apply {
        if (nickname != null) put("nickname", nickname)
        if (avatarB64 != null) put("avatar_b64", avatarB64)
    }
    Api.client.newCall(Api.get("${Api.BASE}/v1/market/profile/me", token).put(Api.body(body)).build()).execute().use { r ->
        val txt = r.body?.string() ?: ""
        // Unlike myProfile, a failed save throws with the HTTP code instead of returning an empty
        // pair.
        if (!r.isSuccessful) error("保存资料失败 HTTP ${r.code}")
        val o = JSONObject(txt)
        o.optString("nickname", "") to o.optString("avatar_url", "").takeIf { it.isNotBlank() }?.let(Api::absUrl)
    }
}
