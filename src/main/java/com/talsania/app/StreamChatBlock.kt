/*
 * Sends the system prompt and chat history as a streaming chat-completion request, passes each
 * content fragment to onDelta as it arrives, and returns the joined text. A daemon watchdog thread
 * cancels the call if the read loop has not seen a non-empty line within
 * Api.FIRST_BYTE_TIMEOUT_MS. The two threads share only the alive flag, and the finally block
 * interrupts the watchdog. Response headers can replace the conversation id and report remaining
 * credits before the body is read.
 */
package com.talsania.app

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.util.concurrent.atomic.AtomicBoolean

import org.json.JSONArray
import org.json.JSONObject

// ── SSE 流式对话 ───────────────────────────────────────────────
internal suspend fun streamChatBlock(
    systemPrompt: String,
    history: List<Pair<String, String>>,
    provider: String?,
    model: String?,
    conversationId: Int?,
    enableThinking: Boolean,
    reasoningEffort: String,
    token: String?,
    onCredits: (Int?) -> Unit,
    onDelta: (String) -> Unit,
): ChatResult {
    // A blank system prompt is left out, and the history pairs are appended in their given order
    // as role/content messages.
    val msgs = JSONArray()
    if (systemPrompt.isNotBlank()) {
        msgs.put(JSONObject().put("role", "system").put("content", systemPrompt))
    }
    for ((role, content) in history) {
        msgs.put(JSONObject().put("role", role).put("content", content))
    }
    val payload = JSONObject().put("provider", provider).put("model", model)
        .put("messages", msgs).put("stream", true).put("temperature", 0.85)
    if (conversationId != null) payload.put("conversation_id", conversationId)
    // enable_thinking is sent only for provider "qwen", while reasoning_effort is sent whenever it
    // is non-blank.
    if (provider == "qwen") payload.put("enable_thinking", enableThinking)
    if (reasoningEffort.isNotBlank()) payload.put("reasoning_effort", reasoningEffort)

    val req = Api.get("${Api.BASE}/v1/chat/completions", token)
        .post(Api.body(payload)).build()
    val call = Api.client.newCall(req)

    // 8 秒内一行输出都没有就取消这次请求
    val alive = AtomicBoolean(false)
    val watchdog = Thread {
        // The interrupt from the finally block lands here, so the watchdog ends without cancelling
        // the call.
        try { Thread.sleep(Api.FIRST_BYTE_TIMEOUT_MS) } catch (e: InterruptedException) { return@Thread }
        if (!alive.get()) call.cancel()
    }
    watchdog.isDaemon = true
    watchdog.start()
    try {
        var newConvId = conversationId
        call.execute().use { resp ->
            resp.header("X-Conversation-Id")?.toIntOrNull()?.let { newConvId = it }
            val credits = resp.header("X-Credits-Remaining")?.toIntOrNull()
            credits?.let { onCredits(it) }
            if (!resp.isSuccessful) {
                val bodyStr = resp.body?.string().orEmpty()
                val detail = runCatching { JSONObject(bodyStr).optString("detail") }.getOrNull()
                // The error uses the JSON "detail" if it is non-blank. Otherwise, for example with
                // a non-JSON body, it becomes "HTTP 502: " plus the first 160 characters of the
                // body.
                throw ApiError(resp.code, detail?.ifBlank { null } ?: "HTTP ${resp.code}: ${bodyStr.take(160)}")
            }
            val full = StringBuilder()
            var finishReason = false
            val reader = BufferedReader(InputStreamReader(resp.body!!.source().inputStream(), Charsets.UTF_8))
            var line = reader.readLine()
            while (line != null) {
                if (line.isNotEmpty()) alive.set(true)           // 收到任何输出即视为线路可用
                if (line.startsWith("data:")) {
                    val data = line.removePrefix("data:").trim()
                    // [DONE] 或带 finish_reason 的分片表示完整收完，否则视为断流
                    if (data == "[DONE]") { finishReason = true; break }
                    // This is a plain substring check, so a chunk with "finish_reason":null does
                    // not count as finished.
                    if (data.contains("\"finish_reason\":\"")) finishReason = true
                    // Chunks that are not JSON or lack choices[0].delta.content produce an empty
                    // delta and are skipped.
                    val delta = runCatching {
                        JSONObject(data).optJSONArray("choices")
                            ?.optJSONObject(0)?.optJSONObject("delta")?.optString("content")
                    }.getOrNull().orEmpty()
                    if (delta.isNotEmpty()) { full.append(delta); onDelta(delta) }
                }
                line = reader.readLine()
            }
            // The last argument is true only when some text arrived but neither [DONE] nor a
            // finish_reason was seen, as when the stream closes mid-reply.
            return ChatResult(full.toString(), newConvId, credits, full.isNotEmpty() && !finishReason)
        }
    } catch (e: IOException) {
        // 还没有任何输出就出错，按超时切换处理
        if (!alive.get()) throw IllegalStateException("线路 8 秒没有出字，已自动切换")
        throw e
    } finally {
        watchdog.interrupt()
    }
}
