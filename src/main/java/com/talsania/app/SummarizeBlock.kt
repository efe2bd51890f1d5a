/*
 * Asks the chat endpoint, without streaming and at temperature 0.3, to merge a new transcript into
 * the existing memory text. It returns the model's reply trimmed. The Chinese system and user
 * messages carry all the merging rules.
 */
package com.talsania.app

import org.json.JSONArray
import org.json.JSONObject

// ── 长期记忆压缩(非流式) ─────────────────────────────────────
// 让 LLM 把"新发生的对话"合并进"已有记忆",输出更新后的记忆正文
internal suspend fun summarizeBlock(
    provider: String?,
    model: String?,
    token: String?,
    existing: String,
    transcript: String,
): String {
    val system =
        "你负责维护角色扮演对话的长期记忆。把新发生的对话合并进已有记忆，输出更新后的记忆正文。"
    val user = buildString {
        append("【已有记忆】\n")
        // Blank existing memory is replaced by a "none yet" placeholder, so the section is never
        // empty.
        append(if (existing.isBlank()) "（暂无）" else existing.trim())
        append("\n\n【新发生的对话】\n")
        append(transcript.trim())
        append(
            "\n\n【要求】\n" +
            "1. 输出更新后的记忆，使用简洁中文，按时间顺序分条列出；\n" +
            "2. 保留：双方关系进展、重要事件、承诺约定、称呼、情绪转折、彼此透露的关键信息、尚未解决的伏笔；\n" +
            "3. 合并重复内容，删掉寒暄与无关细节；\n" +
            "4. 全文控制在 600 字以内；\n" +
            "5. 只输出记忆正文，不要前言、标题或解释。"
        )
    }
    val msgs = JSONArray()
        .put(JSONObject().put("role", "system").put("content", system))
        .put(JSONObject().put("role", "user").put("content", user))
    val payload = JSONObject().put("provider", provider).put("model", model)
        .put("messages", msgs).put("stream", false).put("temperature", 0.3)
    Api.client.newCall(
        Api.get("${Api.BASE}/v1/chat/completions", token)
            .post(Api.body(payload)).build()
    ).execute().use { resp ->
        val raw = resp.body?.string().orEmpty()
        // A non-2xx status throws, and the message includes the code and the first 120 characters
        // of the body.
        if (!resp.isSuccessful) throw IllegalStateException("记忆摘要失败 HTTP ${resp.code}: ${raw.take(120)}")
        // Missing fields give an empty string, but a body that is not JSON makes JSONObject throw.
        val content = JSONObject(raw).optJSONArray("choices")
            ?.optJSONObject(0)?.optJSONObject("message")?.optString("content").orEmpty()
        return content.trim()
    }
}
