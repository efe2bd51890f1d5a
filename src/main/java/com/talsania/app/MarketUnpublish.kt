/*
 * Takes a market entry down by POSTing an empty JSON object. Any non-2xx status throws with the
 * code, and the body is never read.
 */
package com.talsania.app

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/** 下架。 */
suspend fun marketUnpublish(marketId: Int) = withContext(Dispatchers.IO) {
    val token = Api.ensureToken()
    Api.client.newCall(Api.get("${Api.BASE}/v1/market/$marketId/unpublish", token).post(Api.body(JSONObject())).build()).execute().use { r ->
        if (!r.isSuccessful) error("下架失败 HTTP ${r.code}")
    }
}
