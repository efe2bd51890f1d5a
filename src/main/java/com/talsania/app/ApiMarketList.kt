/*
 * Loads up to 100 marketplace items on the IO dispatcher, throwing IllegalStateException with the
 * HTTP code on failure and otherwise leaving parsing to Api.readItems.
 */
package com.talsania.app

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// 市场列表：调用 Api 的 get/readItems。
internal suspend fun marketList(): List<MarketItem> = withContext(Dispatchers.IO) {
    val token = Api.ensureToken()
    Api.client.newCall(Api.get("${Api.BASE}/v1/market?limit=100", token).build()).execute().use { resp ->
        val raw = resp.body?.string().orEmpty()
        if (!resp.isSuccessful) throw IllegalStateException("市场加载失败 HTTP ${resp.code}")
        Api.readItems(raw)
    }
}
