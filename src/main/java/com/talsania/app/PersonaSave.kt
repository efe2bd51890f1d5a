/*
 * Handles the market side of saving a persona, then hands back the result. Market calls and their
 * Store updates run first, and user messages are posted to the main thread. Only after that is the
 * saving flag cleared and the record read back from Store, so the callback sees any market id
 * change.
 */
package com.talsania.app

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.compose.runtime.MutableState

/**
 * Publishes [persona] to the market when "发布到角色市场" is on, or takes it
 * down from the market when it is off but the persona has a market id:
 *   - on publish success a new market id is stored with the persona;
 *   - on unpublish success the market id is cleared in the store.
 * Always clears [saving] before [onSaved], which receives the stored record
 * (or [persona] when none is stored).
 */
suspend fun savePersona(
    persona: Persona,
    publishToMarket: Boolean,
    saving: MutableState<Boolean>,
    ctx: Context,
    onSaved: (Persona) -> Unit
) {
    // ── 市场发布/下架 ───────────────────────────────────────────────
    if (publishToMarket) {
        // Any exception from reading the image files or from the publish call goes to onFailure,
        // and Store is then left unchanged.
        val result = runCatching {
            val avatarB64 = Api.fileToBase64(persona.avatarPath)
            val bgB64 = Api.fileToBase64(persona.backgroundPath)
            val mid = Api.marketPublish(persona.id, persona.name, persona.gender,
                persona.publicSetting, avatarB64, bgB64)
            // The write is skipped when the returned id is not positive or matches the stored one,
            // but the success toast is still shown.
            if (mid > 0 && persona.marketId != mid) {
                Store.upsert(persona.copy(marketId = mid))
            }
            mid
        }
        result.onSuccess {
            // Toasts are posted to the main looper because this suspend function may be running on
            // a background thread.
            Handler(Looper.getMainLooper()).post {
                Toast.makeText(ctx, "已发布到角色市场", Toast.LENGTH_SHORT).show()
            }
        }.onFailure { e ->
            Handler(Looper.getMainLooper()).post {
                Toast.makeText(ctx, "发布失败：" + (e.message ?: "网络错误"), Toast.LENGTH_LONG).show()
            }
        }
    } else if (persona.marketId != null) {
        // Publishing was switched off for a persona that is on the market:
        // take it down there; the local market id is only cleared on success.
        val result = runCatching {
            Api.marketUnpublish(persona.marketId)
        }
        // A failed takedown shows no message and keeps the market id, so the next save with
        // publishing off tries the takedown again.
        result.onSuccess {
            Store.upsert(persona.copy(marketId = null))
            Handler(Looper.getMainLooper()).post {
                Toast.makeText(ctx, "已从市场下架", Toast.LENGTH_SHORT).show()
            }
        }
    }

    saving.value = false

    // Hand back the stored record, falling back to the persona as given.
    onSaved(Store.persona(persona.id) ?: persona)
}
