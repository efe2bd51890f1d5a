/*
 * Fetches the newest published app release on the IO dispatcher and maps its JSON into an
 * AppVersion; a failed HTTP status, any thrown exception and a missing or non-positive
 * version_code all yield null.
 */
package com.talsania.app

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.json.JSONObject

/**
 * 查询服务端最新发布的 App 版本。任何失败（网络/解析/无版本）均返回 null。
 */
internal suspend fun latestAppVersion(): AppVersion? = withContext(Dispatchers.IO) {
    try {
        Api.client.newCall(
            Request.Builder().url("${Api.BASE}/v1/app/latest").get().build()
        ).execute().use { resp ->
            if (!resp.isSuccessful) null
            else {
                // A missing body becomes an empty string, which JSONObject rejects by throwing,
                // and the catch below turns that into null.
                val o = JSONObject(resp.body?.string() ?: "")
                val code = o.optInt("version_code", 0)
                // An absent version_code reads as 0, so it counts as no release.
                if (code <= 0) null
                else AppVersion(
                    versionCode = code,
                    versionName = o.optString("version_name", ""),
                    apkUrl = Api.absUrl(o.optString("apk_url", "")),
                    size = o.optLong("size", 0),
                    changelog = o.optString("changelog", ""),
                    force = o.optBoolean("force", false),
                    minVersionCode = o.optInt("min_version_code", 0)
                )
            }
        }
    } catch (e: Throwable) { null }
}
