/*
 * Runs the profile save in a coroutine; the saving flag brackets the call, and on success server
 * values replace local state.
 *
 * MyProfileCard shows the user's own nickname and avatar in a card and lets them edit both in a modal bottom
 * sheet, with a crop step for a newly picked image. On entering composition, a LaunchedEffect
 * loads the profile from myProfile. Tapping edit sets sheet, and only then is the editing
 * section below the early return composed. A picked image is copied through Store and then cropped
 * by CropImageScreen in a full-screen dialog, which takes the sheet's place until the crop ends.
 * Saving sends the trimmed nickname and an optional base64 avatar. Only on success are the drafts
 * copied into the card's state and the sheet closed.
 */
package com.talsania.app

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import coil.compose.AsyncImage
import java.io.File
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

/** Card with the user's own ID and avatar, edited in a bottom sheet. */
@Composable
fun MyProfileCard() {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    var nickname by remember { mutableStateOf("") }
    var remoteAvatar by remember { mutableStateOf<String?>(null) }   // server src
    var localAvatar by remember { mutableStateOf<String?>(null) }    // local file path
    // Separates "still fetching" from "fetched but no nickname". It turns true whether the fetch
    // succeeded or failed, so the loading text never stays on screen.
    var loaded by remember { mutableStateOf(false) }
    // Gates the whole editing section. It is also the key for the draft states, so those drafts
    // are dropped when the sheet closes.
    var sheet by remember { mutableStateOf(false) }

    // Toasts may be requested from a background thread, so post to the main looper
    fun toast(ctx: Context, msg: String) {
        // A new Handler is made on each call. The post runs the Toast on the main thread whatever
        // thread called toast.
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show()
        }
    }

    // The Unit key runs this once each time the card enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        // The result is destructured as a pair of nickname and avatar. If the call throws, the
        // card keeps its empty nickname and null avatar.
        runCatching { myProfile() }.onSuccess { (n, a) ->
            nickname = n; remoteAvatar = a
        }
        loaded = true
    }

    // Which avatar to display: a local file beats the remote one
    val displayAvatar = localAvatar ?: remoteAvatar
    // This is true only when no local file is set and the remote value is non-blank. For example,
    // with local null and a blank remote value, the PersonaAvatar branch is taken.
    val isRemote = localAvatar == null && !remoteAvatar.isNullOrBlank()

    Row(
        Modifier.fillMaxWidth().padding(horizontal = 18.dp)
            .clip(RoundedCornerShape(20.dp)).background(Color.White)
            .border(1.dp, line, RoundedCornerShape(20.dp))
            .padding(14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(Modifier.size(54.dp).clip(CircleShape).background(lilac), contentAlignment = Alignment.Center) {
            // Remote avatars render via Coil; otherwise PersonaAvatar
            if (isRemote) {
                AsyncImage(
                    model = remoteAvatar, contentDescription = null,
                    contentScale = ContentScale.Crop,
                    modifier = Modifier.fillMaxSize()
                )
            } else {
                // Here displayAvatar is either the local file path or a null or blank remote
                // value, so null falls back to an empty string. A blank nickname falls back to
                // "我".
                PersonaAvatar(displayAvatar ?: "", nickname.ifBlank { "我" }, 54.dp)
            }
        }
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            // Three cases: the loading text before the fetch ends, a placeholder when the nickname
            // is blank, otherwise the nickname.
            Text(
                if (!loaded) "加载中…" else nickname.ifBlank { "还没有设置 ID" },
                fontSize = 16.sp, fontWeight = FontWeight.SemiBold, color = ink
            )
            Spacer(Modifier.height(2.dp))
            Text(
                "你的 ID 和头像会显示在角色市场里",
                fontSize = 11.sp, color = Color(0xFF8A82A8)
            )
        }
        // clickable comes before padding in the chain, so the padded area around the icon and
        // label is tappable too.
        Box(
            Modifier.clip(RoundedCornerShape(14.dp)).background(lilac)
                .clickable { sheet = true }.padding(horizontal = 12.dp, vertical = 7.dp),
            contentAlignment = Alignment.Center
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Rounded.Edit, null, Modifier.size(13.dp), tint = violetDeep)
                Spacer(Modifier.width(4.dp))
                Text("编辑", fontSize = 12.sp, color = violetDeep, fontWeight = FontWeight.Medium)
            }
        }
    }

    // Nothing after this line is composed while the sheet is closed. That includes the photo
    // picker launcher and the crop screen.
    if (!sheet) return

    // ── Bottom sheet ─────────────────────────────────────────────────────────
    var draftNick by remember(sheet) { mutableStateOf(nickname) }
    // The draft starts from the committed local path, not the remote URL. So a server-only avatar
    // shows the edit icon inside the sheet.
    var draftLocalAvatar by remember(sheet) { mutableStateOf(localAvatar) }  // local file path
    // This is set by the picker callback. While it is non-null, the crop screen replaces the
    // sheet.
    var pendingRaw by remember(sheet) { mutableStateOf<String?>(null) }   // raw path for cropping
    var saving by remember(sheet) { mutableStateOf(false) }
    // Skip the half-expanded state so the sheet opens at full height.
    val sheetState = rememberModalBottomSheetState(
        skipPartiallyExpanded = true
    )

    // Pick image → auto-jump to crop dialog
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        uri?.let { Store.copyUriToImage(it, "me_raw")?.let { f -> pendingRaw = f.absolutePath } }
    }

    // The crop is fixed to a 1:1 ratio with a 512 by 512 limit. Both cancel and done clear
    // pendingRaw, which brings the sheet back. Done also stores the cropped file as the draft
    // avatar.
    // The card sits in the page's scrolling column, so the crop gets the whole screen through a
    // dialog; dismissing it cancels.
    pendingRaw?.let { rawPath ->
        Dialog(onDismissRequest = { pendingRaw = null }, properties = DialogProperties(usePlatformDefaultWidth = false)) {
            CropImageScreen(
                sourcePath = rawPath, title = "裁剪头像",
                aspect = 1f, outW = 512, outH = 512,
                prefix = "me",
                onCancel = { pendingRaw = null },
                onDone = { f -> draftLocalAvatar = f.absolutePath; pendingRaw = null }
            )
        }
        // The return skips ModalBottomSheet, so the sheet and crop screen are never shown
        // together.
        return
    }

    // Dismissing closes the sheet without saving. The draft nickname and avatar are lost because
    // their states are keyed on sheet.
    ModalBottomSheet(
        onDismissRequest = { sheet = false },
        sheetState = sheetState,
        containerColor = Color(0xFFF7F3FF)
    ) {
        Column(
            Modifier.fillMaxWidth()
                .verticalScroll(rememberScrollState()) // scrolls on short screens
                .padding(horizontal = 22.dp)
        ) {
            Text("我的资料", fontSize = 19.sp, color = ink, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(16.dp))

            // Avatar row
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Tapping the circle opens the system photo picker limited to images. A result
                // then flows through the picker callback into pendingRaw.
                Box(
                    Modifier.size(64.dp).clip(CircleShape).background(lilac)
                        .clickable { picker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) },
                    contentAlignment = Alignment.Center
                ) {
                    val shown = draftLocalAvatar
                    // The existence check guards against a stale path. If the file is gone, the
                    // edit icon is shown instead of an avatar.
                    if (shown != null && File(shown).exists())
                        PersonaAvatar(shown, draftNick.ifBlank { "我" }, 64.dp)
                    else Icon(Icons.Rounded.Edit, null, Modifier.size(20.dp), tint = violetDeep)
                }
                Spacer(Modifier.width(14.dp))
                Column {
                    Text("头像", fontSize = 13.sp, color = ink, fontWeight = FontWeight.Medium)
                    Text("点左边的圆选图，可裁剪", fontSize = 11.sp, color = Color(0xFF8A82A8))
                }
            }

            Spacer(Modifier.height(16.dp))
            Text("我的 ID", fontSize = 13.sp, color = ink, fontWeight = FontWeight.Medium)
            Spacer(Modifier.height(6.dp))
            // take(20) also truncates pasted text. For example, a 25-character paste keeps its
            // first 20 chars. The counter below uses the same length unit, so it never shows more
            // than 20.
            OutlinedTextField(
                value = draftNick, onValueChange = { draftNick = it.take(20) },
                modifier = Modifier.fillMaxWidth(), singleLine = true,
                placeholder = { Text("想让角色怎么称呼你", color = Color(0xFF8E9EB6)) }, shape = RoundedCornerShape(14.dp),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedContainerColor = Color.White, unfocusedContainerColor = Color.White,
                    focusedBorderColor = violet, unfocusedBorderColor = line
                )
            )
            Text("${draftNick.length}/20", fontSize = 10.sp, color = Color(0xFF8A82A8),
                modifier = Modifier.padding(top = 4.dp))

            Spacer(Modifier.height(18.dp))
            // The label and the tint both reflect saving. The click is disabled while a save is
            // running.
            Text(
                if (saving) "保存中…" else "保存", fontSize = 15.sp, color = Color.White,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.fillMaxWidth()
                    .clip(RoundedCornerShape(16.dp))
                    .background(if (saving) violet.copy(0.6f) else violet)
                    .clickable(enabled = !saving) {
                        // The picked avatar is sent as base64; none when no avatar was picked
                        val uploadAvatarB64: String? =
                            Api.fileToBase64(draftLocalAvatar).takeIf { draftLocalAvatar != null }
                        // The base64 string is built in the click handler, before the coroutine
                        // starts. It is null whenever the draft has no local path. A local avatar
                        // kept from an earlier save in this session is sent again.
                        scope.launch {
                            saving = true
                            // The nickname is trimmed before sending and again when stored. For
                            // example, "  Ann " becomes "Ann".
                            runCatching { saveMyProfile(draftNick.trim(), uploadAvatarB64) }
                                .onSuccess { (_, avatarUrl) ->
                                    nickname = draftNick.trim()
                                    // The server's returned URL replaces the remote avatar. The
                                    // card still shows the local file, because localAvatar is set
                                    // non-null on the next line whenever a draft exists.
                                    remoteAvatar = avatarUrl
                                    localAvatar = draftLocalAvatar
                                    saving = false
                                    // Closing here removes the sheet from composition and discards
                                    // its drafts. After a failure, the sheet stays open with the
                                    // drafts intact and the error message is shown.
                                    sheet = false
                                    toast(ctx, "资料已保存 ✅")
                                }
                                .onFailure { e -> saving = false; toast(ctx, "保存失败：${e.message}") }
                        }
                    }
                    .padding(vertical = 14.dp),
                textAlign = TextAlign.Center
            )
            Spacer(Modifier.height(26.dp))
        }
    }
}
