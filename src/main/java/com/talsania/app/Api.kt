/*
 * Talks to the chat backend over HTTP for login, device activation, the model catalog, streamed
 * chat, summaries, world events, the character market, the player profile and app updates. Every
 * call goes through the one shared OkHttp client, whose interceptor stamps version, device and
 * activation headers from Store onto each request. Calls that need a user token first go through
 * ensureToken, which reuses the stored token or logs in with the stored credentials. The chat,
 * summary and event calls all POST to the same stream endpoint and read its server-sent events
 * line by line until a "[DONE]" line or end of stream. Each suspend function moves its blocking
 * work to Dispatchers.IO, so callers may use them from the main thread.
 */
package com.talsania.app

import android.graphics.Bitmap
import android.util.Base64
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.ConnectionPool
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/** 云端 API 客户端（OkHttp + SSE 手动解析）。 */
object Api {
    /** 后端地址；系统属性 talsania.api.base 可改指（测试与本机启动指向 stubs/ 的替身）。 */
    val BASE: String get() = System.getProperty("talsania.api.base") ?: "https://api.chatapp.example"

    /** 首字超时（毫秒）。 */
    internal const val FIRST_BYTE_TIMEOUT_MS = 8000L
    /**
     * Media type that body() attaches to every JSON request.
     */
    private val JSON = "application/json; charset=utf-8".toMediaType()

    /** 每个请求都带上版本号、设备 id 与激活凭证（非空时）。 */
    private val deviceHeaders = Interceptor { chain ->
        val b = chain.request().newBuilder().header("X-App-Version", BuildConfig.VERSION_CODE.toString())
        // The device id header is added only when the stored id is non-blank, so a device without
        // an id sends only the version header and perhaps the token header.
        Store.deviceId.takeIf { it.isNotBlank() }?.let { b.header("X-Device-Id", it) }
        // 激活凭证
        Store.activationToken?.takeIf { it.isNotBlank() }?.let { b.header("X-Device-Token", it) }
        // Every request built in this object goes through here, including market, update and APK
        // downloads.
        chain.proceed(b.build())
    }

    /** 全站共用的 client：连接池最多保留 8 个空闲连接，保活 10 分钟。 */
    internal val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(180, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .connectionPool(ConnectionPool(8, 10, TimeUnit.MINUTES))
        .retryOnConnectionFailure(true)
        .addInterceptor(deviceHeaders)
        .build()

    /** 应用启动时调用一次：提前建立 TCP/TLS 连接池，之后第一条用户消息免握手。 */
    suspend fun prewarm() {
        // Any failure, such as no network, is swallowed, so startup never fails because of
        // warm-up.
        withContext(Dispatchers.IO) {
            runCatching {
                // The response is closed at once so its connection goes back to the pool for the
                // next request to reuse.
                client.newCall(
                    Request.Builder().url("$BASE/v1/catalog").get().build()
                ).execute().close()
            }
        }
    }

    /**
     * Serializes the whole object as the UTF-8 JSON body of a POST.
     */
    internal fun body(o: JSONObject) = o.toString().toRequestBody(JSON)
    /**
     * Returns a builder rather than a request, so callers can still add headers or switch to POST
     * before build(); with a null token no Authorization header is set.
     */
    internal fun get(url: String, token: String?) = Request.Builder().url(url).apply {
        if (token != null) header("Authorization", "Bearer $token")
    }

    /** 确保有可用 token（必要时登录）。 */
    suspend fun ensureToken(): String = withContext(Dispatchers.IO) {
        // A cached token is returned with no network call; only when it is null does this log in
        // with the stored username, and a fixed fallback string replaces an empty stored password.
        Store.accessToken
            ?: login(Store.username, if (Store.password.isEmpty()) "DEFAULT_PASSWORD_PLACEHOLDER" else Store.password)
    }

    /** 用户名密码换 access token，并存入 Store。失败抛出服务端的 detail。 */
    suspend fun login(username: String, password: String): String = withContext(Dispatchers.IO) {
        val o = JSONObject().put("username", username).put("password", password)
        // The login POST carries no Authorization header, since no token exists yet.
        client.newCall(get("$BASE/v1/auth/login", null).post(body(o)).build()).execute().use { r ->
            val t = r.body?.string() ?: ""
            // The thrown message is the server's "detail" when the body is JSON with a non-blank
            // detail; otherwise, for example with an HTML error page and status 502, it becomes
            // the fallback text ending in "HTTP 502".
            if (!r.isSuccessful) throw IllegalStateException(
                runCatching { JSONObject(t).optString("detail") }.getOrNull()?.ifBlank { null } ?: "登录失败 HTTP ${r.code}")
            // A 2xx reply without a token is still a failure, so nothing blank ever reaches
            // Store.saveToken.
            JSONObject(t).optString("token").ifBlank { throw IllegalStateException("服务端没有返回 token") }
                .also(Store::saveToken)
        }
    }

    suspend fun loadModels(): List<ModelOption> = withContext(Dispatchers.IO) {
        val token = ensureToken()
        // Each catalog call runs ensureToken first, so it may trigger a login.
        client.newCall(get("$BASE/v1/catalog", token).addHeader("X-Client", "android-v12").build())
            .execute().use { r ->
                if (!r.isSuccessful) throw IllegalStateException("拉模型列表失败 HTTP ${r.code}")
                // A null body becomes an empty list; a body that is not a JSON array throws.
                val arr = JSONArray(r.body?.string() ?: "[]")
                (0 until arr.length()).map { i ->
                    val o = arr.getJSONObject(i)
                    // An entry without a provider object still yields a ModelOption, with empty
                    // provider name and label.
                    val p = o.optJSONObject("provider") ?: JSONObject()
                    ModelOption(
                        provider = p.optString("name", ""),
                        providerLabel = p.optString("desc", ""),
                        model = o.optString("name", ""),
                    )
                }
            }
    }

    /** 用激活码换设备 token。失败时抛出服务端给的 detail，没有则带 HTTP 状态码。 */
    suspend fun activate(key: String, deviceId: String, hwId: String): String =
        withContext(Dispatchers.IO) {
            // Only the key is trimmed, so stray spaces from pasting a code do not reach the
            // server.
            val o = JSONObject().put("key", key.trim()).put("device_id", deviceId).put("hw_id", hwId)
            client.newCall(get("$BASE/v1/activate", null).post(body(o)).build()).execute().use { resp ->
                val text = resp.body?.string() ?: ""
                if (!resp.isSuccessful) {
                    // runCatching covers bodies that are not JSON; together with the blank check
                    // below it makes the HTTP status the fallback message.
                    val msg = runCatching { JSONObject(text).optString("detail") }.getOrNull()
                    throw IllegalStateException(
                        if (!msg.isNullOrBlank()) msg else "激活失败 HTTP ${resp.code}"
                    )
                }
                val tok = JSONObject(text).optString("token")
                if (tok.isBlank()) throw IllegalStateException("服务端没有返回激活凭证")
                tok
            }
        }

    /** 用 hw_id 从服务端找回激活。
     *  返回 Pair(激活码, 设备 token)。 */
    suspend fun restoreActivation(hwId: String): Pair<String, String> =
        withContext(Dispatchers.IO) {
            // Recovery uses only the hardware id, with no token or device id.
            val o = JSONObject().put("hw_id", hwId)
            client.newCall(get("$BASE/v1/activate/restore", null).post(body(o)).build()).execute().use { resp ->
                val text = resp.body?.string() ?: ""
                if (!resp.isSuccessful) throw IllegalStateException("restore HTTP ${resp.code}")
                val j = JSONObject(text)
                // A missing key throws, but a missing token yields an empty second value rather
                // than an error.
                j.optString("key").ifBlank { throw IllegalStateException("没有找回激活码") } to
                    j.optString("token")
            }
        }

    /** 轻量激活校验(GET /activate)，只验证不拉数据。返回 (valid, error)：
     *  valid=true 表示服务端确认此 token 仍有效；401 时 error=invalid，
     *  其它 HTTP 错误为 http，网络异常为 net。 */
    suspend fun verifyActivation(deviceId: String, token: String, hwId: String): Pair<Boolean, String?> =
        withContext(Dispatchers.IO) {
            runCatching {
                // All three values are URL-encoded, so characters such as & or = in a token cannot
                // split the query string.
                val url = "$BASE/v1/activate?device_id=" +
                    java.net.URLEncoder.encode(deviceId, "UTF-8") +
                    "&token=" + java.net.URLEncoder.encode(token, "UTF-8") +
                    "&hw_id=" + java.net.URLEncoder.encode(hwId, "UTF-8")
                // Success is decided by status alone and the body is never read: 200 gives (true,
                // null), 401 gives (false, "invalid"), 500 gives (false, "http").
                client.newCall(get(url, null).build()).execute().use { r ->
                    if (r.isSuccessful) true to null
                    else false to (if (r.code == 401) "invalid" else "http")
                }
            }.getOrElse { false to "net" }
        }

    /** 拉本机激活状态：credits/credits_used/costs。请求失败或出错返 null。 */
    suspend fun deviceMe(): DeviceMe? = withContext(Dispatchers.IO) {
        // Any failure in here, from ensureToken through JSON parsing, turns into a null result.
        runCatching {
            val tok = ensureToken()
            client.newCall(get("$BASE/v1/activate/me", tok).build()).execute().use { r ->
                if (!r.isSuccessful) null else {
                    // An empty or non-JSON body throws here, which the runCatching above maps to
                    // null.
                    val o = JSONObject(r.body?.string() ?: "")
                    val cObj = o.optJSONObject("costs") ?: JSONObject()
                    val costs = HashMap<String, Int>().apply {
                        // Each key of "costs" becomes a map entry; a value that cannot be read as
                        // an int counts as 1.
                        cObj.keys().forEach { put(it, cObj.optInt(it, 1)) }
                    }
                    DeviceMe(
                        o.optInt("credits", 0), o.optInt("credits_used", 0),
                        costs,
                    )
                }
            }
        }.getOrNull()
    }

    /**
     * Final text of a streamed reply, with the reasoning part kept apart from the answer.
     */
    data class ChatResult(val content: String, val thinking: String = "")

    /**
     * 流式对话。SSE 的 `delta` 给显示内容，`meta.credits` 给剩余额度（经 onCredits 回调）。
     * 成功返回累计内容；抛出的异常由 UI 层判断是否限流等。
     */
    suspend fun streamChat(
        token: String,
        provider: String,
        model: String,
        systemPrompt: String,
        history: List<Pair<String, String>>,
        conversationId: Int?,
        enableThinking: Boolean = false,
        reasoningEffort: String = "",
        onCredits: (Int) -> Unit = {},
        onDelta: (String) -> Unit,
    ): ChatResult = withContext(Dispatchers.IO) {
        // History pairs are (role, content); pairs with blank content are dropped before sending,
        // so a blank placeholder reply never reaches the server.
        val payload = JSONObject()
            .put("system_prompt", systemPrompt)
            .put("history", history.map { p ->
                if (p.second.isBlank()) null else JSONObject()
                    .put("role", p.first).put("content", p.second)
            }.filterNotNull().let(::JSONArray))
            .put("provider_name", provider)
            .put("name", model)
            .put("enabled", true)
            .put("conversation_id", conversationId)
            .put("enable_thinking", enableThinking)
            .apply { if (reasoningEffort.isNotBlank()) put("reasoning_effort", reasoningEffort) }
        // Answer text accumulated across all SSE events.
        val content = StringBuilder()
        val thinking = StringBuilder()
        var firstDeltaSeen = false   // 是否已收到首个增量
        // Text handed to onDelta: the answer alone while there is no reasoning, otherwise
        // reasoning and answer between two marker strings; with reasoning "ab" and content "c" the
        // result is the first marker, "ab", the second marker, then "c".
        fun show() = if (thinking.isEmpty()) content.toString()
        else "<|teen|>${thinking}<|tfill|>${content}"
        // Holds only the most recent non-negative credits value seen in the stream.
        var credits: Int? = null
        client.newCall(
            get("$BASE/v1/chat/stream", token)
                .addHeader("X-Client", "android-v12")
                .post(body(payload)).build()
        ).execute().use { resp ->
            if (!resp.isSuccessful) throw IllegalStateException("HTTP ${resp.code}")
            // Reads the body as a stream so text reaches the UI as it arrives instead of after the
            // whole reply.
            val src = resp.body!!.source()
            while (true) {
                // End of stream without "[DONE]" also ends the loop normally and returns what was
                // collected.
                val line = src.readUtf8Line() ?: break
                // Blank separator lines, comments and other SSE fields are skipped; only data
                // lines carry payload.
                if (!line.startsWith("data: ")) continue
                val data = line.substring(6)
                // The sentinel is checked before parsing because it is not JSON.
                if (data == "[DONE]") break
                // A data line that is not valid JSON throws out of streamChat, and text received
                // so far is lost to the caller.
                val j = JSONObject(data)
                val piece = j.optJSONArray("choices")
                    ?.optJSONObject(0)?.optJSONObject("delta")
                // reasoning_content 是思考，content 是正文。
                piece?.optString("reasoning_content", "").orEmpty().let {
                    if (it.isNotEmpty()) {
                        // The first non-empty reasoning or answer piece sets the flag and clears
                        // the answer buffer before anything is appended.
                        if (!firstDeltaSeen) { content.setLength(0); firstDeltaSeen = true }
                        thinking.append(it)
                    }
                }
                piece?.optString("content", "").orEmpty().let {
                    if (it.isNotEmpty()) {
                        if (!firstDeltaSeen) { content.setLength(0); firstDeltaSeen = true }
                        content.append(it)
                    }
                }
                // onDelta gets the full text so far, not just the new piece, and is called for
                // each event with a delta object, even if both fields were empty.
                if (piece != null) onDelta(show())
                // A missing credits value reads as -1 and is ignored, so an earlier value is never
                // replaced by a missing one.
                j.optJSONObject("meta")?.optInt("credits", -1)
                    ?.takeIf { it >= 0 }?.let { credits = it }
            }
        }
        // Credits are reported once, after a complete stream; if reading throws, onCredits is
        // never called.
        credits?.let(onCredits)
        ChatResult(content.toString(), thinking.toString())
    }

    /** 压缩历史成事实摘要。 */
    suspend fun summarize(token: String, provider: String, model: String,
                          existing: String, transcript: String): String = withContext(Dispatchers.IO) {
        // Only the transcript is sent, as one user message; the existing summary parameter does
        // not go into the request.
        val payload = JSONObject()
            .put("system_prompt", "你是对话总结助手。")
            .put("history", JSONArray().put(JSONObject().put("role", "user").put("content", transcript)))
            .put("provider_name", provider)
            .put("name", model)
            .put("enabled", true)
        // Uses the same stream endpoint as chat but with its own X-Client value, and joins the
        // whole reply into one string.
        client.newCall(
            get("$BASE/v1/chat/stream", token).addHeader("X-Client", "android-v8").post(body(payload)).build()
        ).execute().use { resp ->
            if (!resp.isSuccessful) throw IllegalStateException("HTTP ${resp.code}")
            val src = resp.body!!.source()
            val sb = StringBuilder()
            while (true) {
                val line = src.readUtf8Line() ?: break
                if (!line.startsWith("data: ")) continue
                val data = line.substring(6)
                // Only content deltas are kept here; reasoning content is ignored.
                if (data == "[DONE]") break
                sb.append(
                    JSONObject(data).optJSONArray("choices")?.optJSONObject(0)
                        ?.optJSONObject("delta")?.optString("content", "").orEmpty()
                )
            }
            sb.toString()
        }
    }

    // ---- UGC 市场 ----
    fun absUrl(path: String) = if (path.startsWith("http")) path else "$BASE$path"
    /**
     * Missing fields fall back to defaults, and blank image paths become null instead of an
     * absolute URL that points at BASE alone.
     */
    internal fun parseMarket(o: JSONObject) = MarketItem(
        id = o.optInt("id", 0), name = o.optString("name", "未命名"),
        gender = o.optString("gender", ""), publicSetting = o.optString("public_setting", ""),
        avatarUrl = o.optString("avatar_url", "").takeIf { it.isNotBlank() }?.let { absUrl(it) },
        backgroundUrl = o.optString("background_url", "").takeIf { it.isNotBlank() }?.let { absUrl(it) },
        downloads = o.optInt("downloads", 0), author = o.optString("author", ""),
        authorAvatar = o.optString("author_avatar_url", "").takeIf { it.isNotBlank() }?.let { absUrl(it) },
    )
    /**
     * Expects an object with an "items" array; a missing array gives an empty list.
     */
    internal fun readItems(text: String): List<MarketItem> {
        val arr = JSONObject(text).optJSONArray("items") ?: JSONArray()
        // Entries that are not JSON objects are skipped instead of failing the whole list.
        return (0 until arr.length()).mapNotNull { arr.optJSONObject(it)?.let(::parseMarket) }
    }

    suspend fun marketList(): List<MarketItem> = withContext(Dispatchers.IO) {
        client.newCall(get("$BASE/v1/market?page=1&size=50", null).build()).execute().use { r ->
            if (!r.isSuccessful) throw IllegalStateException("市场加载失败 HTTP ${r.code}")
            // Only the first page of 50 items is requested; a null body becomes "{}", which gives
            // an empty list.
            readItems(r.body?.string() ?: "{}")
        }
    }

    suspend fun marketPublish(sourceKey: String, name: String, gender: String, publicSetting: String,
                              avatarB64: String?, backgroundB64: String?): Int = withContext(Dispatchers.IO) {
        val token = ensureToken()
        val o = JSONObject()
        // 带上来源 key（非空时）。
        if (sourceKey.isNotBlank()) o.put("source_key", sourceKey)
        // Null images are sent as empty strings, so both image fields are always present in the
        // body.
        o.put("name", name).put("gender", gender)
            .put("public_setting", publicSetting).put("avatar_b64", avatarB64 ?: "")
            .put("background_b64", backgroundB64 ?: "")
        client.newCall(get("$BASE/v1/market/publish", token).post(body(o)).build()).execute().use { r ->
            val t = r.body?.string() ?: ""
            // The error message includes at most the first 120 characters of the server reply.
            if (!r.isSuccessful) throw IllegalStateException("发布失败 HTTP ${r.code}：${t.take(120)}")
            // A reply without "id" yields 0.
            JSONObject(t).optInt("id", 0)
        }
    }

    suspend fun marketUnpublish(marketId: Int) = withContext(Dispatchers.IO) {
        val token = ensureToken()
        // Success returns nothing; any non-2xx status throws.
        client.newCall(get("$BASE/v1/market/unpublish", token).post(body(JSONObject().put("id", marketId))).build())
            .execute().use { r -> if (!r.isSuccessful) throw IllegalStateException("下架失败 HTTP ${r.code}") }
    }

    suspend fun marketImport(marketId: Int): MarketItem = withContext(Dispatchers.IO) {
        val token = ensureToken()
        client.newCall(get("$BASE/v1/market/import", token).post(body(JSONObject().put("id", marketId))).build())
            .execute().use { r ->
                val t = r.body?.string() ?: ""
                if (!r.isSuccessful) throw IllegalStateException("导入失败 HTTP ${r.code}：${t.take(120)}")
                // The import reply is parsed as a single market item, with the same defaults and
                // URL handling as list entries.
                parseMarket(JSONObject(t))
            }
    }

    /** 模型突发事件：基于世界设定+殿下名,生成一段世界内玩乐扰动。
     *  失败返空串(调用侧静默跳过)。recentText=殿下最近几句,供事件贴合刚玩的话题。 */
    suspend fun generateEvent(roleName: String, publicSetting: String, recentText: String,
                              userHint: String = ""): String = withContext(Dispatchers.IO) {
        runCatching {
            val token = ensureToken()
            val sys = "你是一个世界事件生成器。根据给定的世界设定与殿下，生成一件发生在世界中的、" +
                "有轻微乐趣/悬念/小曲折的具体事件。要求：1)必须紧扣给定的世界设定（不偏离里世界观、" +
                "不引入设定外的混合世界，若有人为里世界/护送类请贴合它）；2)具体有画面、有态度，不空泛；" +
                "3)1-3句，口语化中文，不要加标题、解释、列表、引号；4)只输出事件本身。"
            // 把殿下最近的话与近期已发生的事一并带上，避免重复。
            val userMsg = buildString {
                // The setting is capped at 700 characters and the recent text at 300, keeping the
                // prompt bounded.
                append("演员：$roleName\n世界设定：${publicSetting.take(700)}\n")
                if (recentText.isNotBlank()) append("殿下最近的话：${recentText.take(300)}\n")
                // This line is sent even when userHint is blank.
                append("近期已发生的事（不要重复它们）：$userHint\n")
                append("请生成一件**全新的、与以上都不同、紧贴殿下最近话题**的事件（1-3句）。每次换一个全新角度/主题。")
            }
            // Empty provider and model names are sent here, unlike chat and summary, which pass
            // the caller's choice.
            val payload = JSONObject()
                .put("system_prompt", sys)
                .put("history", JSONArray().put(JSONObject().put("role", "user").put("content", userMsg)))
                .put("provider_name", "").put("name", "").put("enabled", true)
            client.newCall(
                get("$BASE/v1/chat/stream", token).addHeader("X-Client", "android-v12").post(body(payload)).build()
            ).execute().use { resp ->
                if (!resp.isSuccessful) return@runCatching ""
                val src = resp.body!!.source()
                val sb = StringBuilder()
                while (true) {
                    val line = src.readUtf8Line() ?: break
                    if (!line.startsWith("data: ")) continue
                    val data = line.substring(6)
                    if (data == "[DONE]") break
                    sb.append(JSONObject(data).optJSONArray("choices")?.optJSONObject(0)
                        ?.optJSONObject("delta")?.optString("content", "").orEmpty())
                }
                // Outer whitespace is trimmed; any exception, including a failed token fetch,
                // yields "" through getOrDefault below.
                sb.toString().trim()
            }
        }.getOrDefault("")
    }

    // ---- 玩家个人资料(昵称+头像) ----
    // 返回 (昵称, 头像) 任一可能空串；未登记返 ("","")。
    suspend fun myProfile(): Pair<String, String> = withContext(Dispatchers.IO) {
        // When logged out this returns an empty pair without any network call.
        if (!Store.loggedIn) return@withContext "" to ""
        val tok = ensureToken()
        client.newCall(get("$BASE/v1/player/profile", tok).build()).execute().use { r ->
            if (!r.isSuccessful) return@use "" to ""
            val o = JSONObject(r.body?.string() ?: "")
            // Either half may be empty when the server omits that field.
            o.optString("nickname", "") to o.optString("avatar_b64", "")
        }
    }
    suspend fun saveMyProfile(nickname: String, avatarB64: String?): Pair<String, String> =
        withContext(Dispatchers.IO) {
            val tok = ensureToken()
            // A null avatar is sent as an empty string; the return value is the profile as the
            // server reports it after saving.
            val o = JSONObject().put("nickname", nickname).put("avatar_b64", avatarB64 ?: "")
            client.newCall(get("$BASE/v1/player/profile", tok).post(body(o)).build()).execute().use { r ->
                val t = r.body?.string() ?: ""
                if (!r.isSuccessful) throw IllegalStateException("保存失败 HTTP ${r.code}")
                val j = JSONObject(t)
                j.optString("nickname", "") to j.optString("avatar_b64", "")
            }
        }

    /** 把图片文件转成 data URL 形式的 base64（超过 2,400,000 字节先缩放并压成 JPEG）。缺失/解码失败返 null。 */
    fun fileToBase64(path: String?): String? {
        // Null, empty or blank paths and nonexistent files give null rather than throwing.
        if (path.isNullOrBlank()) return null
        val f = File(path)
        if (!f.exists()) return null
        val raw = f.readBytes()
        // Files up to 2,400,000 bytes are encoded unchanged behind a JPEG data URL prefix,
        // whatever their real format.
        if (raw.size <= 2_400_000) return "data:image/jpeg;base64," + Base64.encodeToString(raw, Base64.NO_WRAP)
        // Larger files, for example 3,000,000 bytes, are decoded through Store.loadBitmap and
        // re-encoded; a failed decode gives null.
        val bmp = Store.loadBitmap(path, 1200) ?: return null
        val bos = ByteArrayOutputStream()
        // Re-encodes at JPEG quality 82, so the result matches the JPEG prefix used in both paths.
        bmp.compress(Bitmap.CompressFormat.JPEG, 82, bos)
        return "data:image/jpeg;base64," + Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP)
    }

    // ---- App 自更新（查最新版 + 下载 APK）----

    /** 下载 URL 内容为 byte 数组（二进制文件内容），失败返 null。 */
    suspend fun downloadBytes(url: String): ByteArray? = withContext(Dispatchers.IO) {
        try {
            // Non-2xx statuses and any exception both give null, so callers cannot tell them
            // apart.
            client.newCall(get(url, null).build()).execute().use { r ->
                if (!r.isSuccessful) null else r.body?.bytes()
            }
        } catch (e: Exception) { null }
    }

    /** 下载 APK 文件并回调 onProgress(0..1)。下载到指定文件后返回 File，失败抛异常。
     *  调用方负责 FileProvider 暴露给系统安装器。 */
    suspend fun downloadApk(url: String, dest: File, onProgress: (Float) -> Unit): File =
        withContext(Dispatchers.IO) {
            client.newCall(get(url, null).build()).execute().use { r ->
                if (!r.isSuccessful) throw IllegalStateException("下载失败 HTTP ${r.code}")
                val body = r.body ?: throw IllegalStateException("APK 响应为空")
                // -1 when the length is unknown: then no progress is reported.
                val total = body.contentLength()
                // Streams the body in chunks straight to the file instead of holding the whole APK
                // in memory.
                body.source().let { src ->
                    dest.outputStream().use { out ->
                        val buf = ByteArray(32 * 1024)
                        var done = 0L
                        var n: Int
                        // read returns -1 at end of stream; n is the number of bytes read in this
                        // pass.
                        while (src.read(buf).also { n = it } != -1) {
                            out.write(buf, 0, n)
                            done += n
                            // With total 1,000,000 bytes, the first 32,768-byte chunk reports
                            // 0.032768; nothing is reported when total is unknown or zero.
                            if (total > 0) onProgress(done.toFloat() / total)
                        }
                    }
                }
                // The same file object that was passed in is returned once the body has been fully
                // written.
                dest
            }
        }

    /** 查 /app/latest 拿最新版本元数据；服务端没配 apk_key 时 apk_url 为空。
     *  调用方对比 version_code > BuildConfig.VERSION_CODE 决定是否显示更新弹窗。 */
    suspend fun latestAppVersion(): AppVersion? = withContext(Dispatchers.IO) {
        client.newCall(get("$BASE/v1/app/latest", null).build()).execute().use { r ->
            val t = r.body?.string() ?: return@use null
            val o = JSONObject(t)
            // Missing fields fall back to 0, "" or false.
            AppVersion(
                versionCode = o.optInt("version_code", 0),
                versionName = o.optString("version_name", ""),
                // apk_url 优先，为空时用 apk_api_url
                apkUrl = o.optString("apk_url", "")
                    .ifBlank { o.optString("apk_api_url", "") },
                size = o.optLong("size", 0),
                changelog = o.optString("release_notes", ""),
                force = o.optBoolean("force", false),
                minVersionCode = o.optInt("min_version_code", 0),
            )
        }
    }
}
