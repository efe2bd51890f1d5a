/*
 * Imports a marketplace item by ID through a POST with an empty JSON body and returns the parsed
 * MarketItem.
 */
package com.talsania.app

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

// 市场导入：调用 Api 的 get/body/parseMarket。
internal suspend fun marketImport(marketId: Int): MarketItem = withContext(Dispatchers.IO) {
    val token = Api.ensureToken()
    Api.client.newCall(
        Api.get("${Api.BASE}/v1/market/$marketId/import", token)
            .post(Api.body(JSONObject())).build()
    ).execute().use { resp ->
        val raw = resp.body?.string().orEmpty()
        if (!resp.isSuccessful) {
            // Prefers the server's detail text; a non-JSON body or a blank detail falls back to a
            // generic message with the HTTP code.
            val detail = runCatching { JSONObject(raw).optString("detail") }.getOrNull()
            throw IllegalStateException(if (detail.isNullOrBlank()) "导入失败 HTTP ${resp.code}" else detail)
        }
        Api.parseMarket(JSONObject(raw))
    }
}
