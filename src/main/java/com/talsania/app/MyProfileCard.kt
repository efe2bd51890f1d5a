/*
 * Runs the profile save in a coroutine; the saving flag brackets the call, and on success server
 * values replace local state.
 */
package com.talsania.app

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** 保存昵称与头像(base64)到服务器; 成功后以服务器返回值覆盖本地状态并退出编辑. */
internal fun CoroutineScope.launchSaveMyProfile(
    ctx: Context,
    b64: String,
    draftName: MutableState<String>,
    draftAvatar: MutableState<String>,
    nickname: MutableState<String>,
    remoteAvatar: MutableState<String>,
    localAvatar: MutableState<String>,
    saving: MutableState<Boolean>,
    editing: MutableState<Boolean>,
) {
    launch {
        saving.value = true
        runCatching { Api.saveMyProfile(draftName.value.trim(), b64) }
            .onSuccess { (n, a) ->
                nickname.value = n
                remoteAvatar.value = a
                // The local avatar takes the draft rather than the server value, so the edited
                // image stays shown locally.
                localAvatar.value = draftAvatar.value
                toast(ctx, "资料已保存")
                editing.value = false
            }
            .onFailure { toast(ctx, it.message ?: "保存失败") }
        // Reset after either outcome, since runCatching catches the failure instead of ending the
        // coroutine.
        saving.value = false
    }
}

private fun toast(ctx: Context, msg: String) {
    Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show()
}
