/*
 * Fetches the current user's nickname and avatar URL. A missing or blank avatar becomes null, and
 * any other value goes through Api.absUrl.
 */
package com.talsania.app

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/** 拉取当前用户“我”资料：(nickname, avatarUrl)。 */
suspend fun myProfile(): Pair<String, String?> = withContext(Dispatchers.IO) {
    val token = Api.ensureToken()
    Api.client.newCall(Api.get("${Api.BASE}/v1/market/profile/me", token).build()).execute().use { r ->
        val body = r.body?.string() ?: ""
        // A failed request does not throw. It returns an empty nickname and a null avatar, the
        // same as an empty profile.
        if (!r.isSuccessful) return@withContext "" to null
        val o = JSONObject(body)
        o.optString("nickname", "") to o.optString("avatar_url", "").takeIf { it.isNotBlank() }?.let(Api::absUrl)
    }
}
