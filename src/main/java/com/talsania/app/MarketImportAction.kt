/*
 * Imports one market item as a local persona by fetching its data, downloading and saving both
 * images, and upserting the persona, then toasts and reports the new id.
 */
package com.talsania.app

import android.content.Context
import androidx.compose.runtime.MutableState
import java.util.UUID

internal class MarketImportAction(
    private val importing: MutableState<Boolean>,
    private val shown: MarketItem,
    private val ctx: Context,
    private val onImported: (String) -> Unit,
    private val selected: MutableState<MarketItem?>,
) {
    suspend operator fun invoke() {
        // Set before the work and cleared after it, whether the import succeeds or fails.
        importing.value = true
        // Any exception from the fetch, downloads or save becomes the failure toast instead of
        // propagating.
        runCatching {
            val d = Api.marketImport(shown.id)
            val av = Store.saveRaw(d.avatarUrl?.let { Api.downloadBytes(it) }, "mkav")
            val bg = Store.saveRaw(d.backgroundUrl?.let { Api.downloadBytes(it) }, "mkbg")
            Persona(
                UUID.randomUUID().toString(), d.name.ifBlank { "导入的角色" }, d.gender,
                d.publicSetting, d.publicSetting, av, bg, "",
                false, d.id, true,
            ).also { Store.upsert(it) }
        }.onSuccess { p ->
            ctx.toast("已导入「${p.name}」")
            // Selection is cleared before onImported receives the id.
            selected.value = null
            onImported(p.id)
        }.onFailure { ctx.toast(it.message ?: "导入失败") }
        importing.value = false
    }
}
