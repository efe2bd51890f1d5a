/*
 * Builds the flat list of selectable models from the providers endpoint on the IO dispatcher,
 * skipping providers not marked configured. Each provider's models take prices from model_prices
 * and effort levels from reasoning_efforts. A provider with an empty model list falls back to its
 * default_model. Models are sorted by priceRank within each provider, and providers keep server
 * order.
 */
package com.talsania.app

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

// 加载可用模型：PROVIDERS 里 configured 的 (provider × 模型) 展开。
internal suspend fun loadModels(): ArrayList<ModelOption> = withContext(Dispatchers.IO) {
    // Unlike latestAppVersion, failures here are not swallowed: token errors and a non-2xx status
    // both propagate as exceptions.
    val token = Api.ensureToken()
    Api.client.newCall(Api.get("${Api.BASE}/v1/providers", token).build()).execute().use { resp ->
        val raw = resp.body?.string().orEmpty()
        if (!resp.isSuccessful) throw IllegalStateException("HTTP ${resp.code}")
        val providers = JSONObject(raw).optJSONArray("providers") ?: JSONArray()
        val out = ArrayList<ModelOption>()
        for (i in 0 until providers.length()) {
            val p = providers.optJSONObject(i) ?: continue
            if (!p.optBoolean("configured", false)) continue
            val name = p.optString("name")
            val label = p.optString("label").ifBlank { name }
            val models = p.optJSONArray("models") ?: JSONArray()
            // 后端 model_prices：{model: {in,out}}
            val prices = p.optJSONObject("model_prices") ?: JSONObject()
            // 推理强度：{model: [...]}；缺失时为空列表
            val effortsMap = p.optJSONObject("reasoning_efforts") ?: JSONObject()
            val textOnly = p.optBoolean("text_only", false)
            fun priceOf(m: String): Pair<Double, Double> {
                // A model missing from model_prices is priced 0.0 for both input and output.
                val po = prices.optJSONObject(m) ?: return 0.0 to 0.0
                return po.optDouble("in", 0.0) to po.optDouble("out", 0.0)
            }
            // 该模型的推理强度档位，跳过空白项
            fun effortsOf(m: String): List<String> {
                val arr = effortsMap.optJSONArray(m) ?: return emptyList()
                // Blank entries are dropped, so ["low", ""] yields ["low"].
                return (0 until arr.length()).map { arr.optString(it) }.filter { it.isNotBlank() }
            }

            val providerModels = ArrayList<ModelOption>()
            // If the models array is empty and default_model is blank, this provider contributes
            // no options.
            if (models.length() == 0) {
                val dm = p.optString("default_model")
                if (dm.isNotBlank()) {
                    val (inPrice, outPrice) = priceOf(dm)
                    providerModels.add(ModelOption(name, label, dm, inPrice, outPrice, textOnly, effortsOf(dm)))
                }
            } else {
                for (j in 0 until models.length()) {
                    val m = models.optString(j)
                    if (m.isNotBlank()) {
                        val (inPrice, outPrice) = priceOf(m)
                        providerModels.add(ModelOption(name, label, m, inPrice, outPrice, textOnly, effortsOf(m)))
                    }
                }
            }
            // 按 priceRank 升序
            providerModels.sortBy { it.priceRank }
            // Sorting happens per provider before appending, so the result is grouped by provider
            // rather than sorted globally.
            out.addAll(providerModels)
        }
        out
    }
}
