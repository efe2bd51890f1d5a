/*
 * Holds one persona's settings and converts them to and from a flat JSON object with short keys.
 * toJson writes null paths as empty strings and a null market id as 0, so every key is present;
 * fromJson turns blank paths and non-positive ids back into null. A round trip therefore keeps the
 * values for non-blank paths and positive market ids.
 */
package com.talsania.app

import java.util.UUID
import org.json.JSONObject

data class Persona(
    val id: String,
    val name: String,
    val gender: String,
    val publicSetting: String,
    val hiddenSetting: String,
    val avatarPath: String?,
    val backgroundPath: String?,
    val greeting: String = "",
    val published: Boolean = false,
    val marketId: Int? = null,        // server-side market id; stored as 0 in JSON when absent
    val imported: Boolean = false
) {
    fun toJson(): JSONObject = JSONObject()
        .put("id", id)
        .put("name", name)
        .put("gender", gender)
        .put("public", publicSetting)
        .put("hidden", hiddenSetting)
        .put("avatar", avatarPath ?: "")
        .put("bg", backgroundPath ?: "")
        .put("greeting", greeting)
        .put("published", published)
        .put("market_id", marketId ?: 0)
        .put("imported", imported)

    companion object {
        // Missing keys fall back to defaults. A record without an id gets a fresh random UUID on
        // each call, so its id only stays the same after it is written back with toJson.
        fun fromJson(o: JSONObject): Persona = Persona(
            id = o.optString("id", UUID.randomUUID().toString()),
            name = o.optString("name", "未命名"),
            gender = o.optString("gender", "女"),
            publicSetting = o.optString("public", ""),
            hiddenSetting = o.optString("hidden", ""),
            avatarPath = o.optString("avatar", "").ifBlank { null },
            backgroundPath = o.optString("bg", "").ifBlank { null },
            greeting = o.optString("greeting", ""),
            published = o.optBoolean("published", false),
            marketId = o.optInt("market_id", 0).takeIf { it > 0 },
            imported = o.optBoolean("imported", false)
        )
    }
}
