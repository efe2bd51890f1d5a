/*
 * Shows a form that creates or edits a Persona, holding every field in local Compose state seeded
 * from the optional initial value. Picking an avatar or background image first copies it through
 * Store.copyUriToImage. The whole form is then replaced by a crop screen until the crop is
 * confirmed or dismissed. Confirming a crop writes the cropped file's path back into the matching
 * state. The save button checks that the name is not blank before entering its saving state. When
 * editing an existing persona, a delete action calls Store.delete and then leaves through onBack.
 */
package com.talsania.app

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ArrowBack
import androidx.compose.material.icons.rounded.Crop
import androidx.compose.material.icons.rounded.Image
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldColors
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import java.io.File
import java.util.UUID
import kotlinx.coroutines.launch

/**
 * A null initial means a new persona, which changes the title and hides the delete button. Each
 * remember block reads initial only on first composition, so a different initial passed later does
 * not reset fields already in state.
 */
@Composable
fun PersonaEditorScreen(initial: Persona?, onBack: () -> Unit, onSaved: (Persona) -> Unit) {
    var name by remember { mutableStateOf(initial?.name ?: "") }
    // New personas start with the first gender chip selected; a stored gender matching none of the
    // three chips leaves every chip unselected.
    var gender by remember { mutableStateOf(initial?.gender ?: "女") }
    var publicSetting by remember { mutableStateOf(initial?.publicSetting ?: "") }
    var hiddenSetting by remember { mutableStateOf(initial?.hiddenSetting ?: "") }
    var greeting by remember { mutableStateOf(initial?.greeting ?: "") }
    var avatarPath by remember { mutableStateOf(initial?.avatarPath) }
    var backgroundPath by remember { mutableStateOf(initial?.backgroundPath) }
    // A non-null cropSource is the path of a copied, not yet cropped image; while it is set, the
    // crop screen replaces the form.
    var cropSource by remember { mutableStateOf<String?>(null) }
    // Only the exact value "bg" routes to the background cropper; any other value, including this
    // default, opens the avatar cropper.
    var cropTarget by remember { mutableStateOf("avatar") }
    var nameError by remember { mutableStateOf(false) }
    // Comparing with true turns a null initial into false, so a new persona starts unpublished.
    var publishToMarket by remember { mutableStateOf(initial?.published == true) }
    // Disables the save button while savePersona runs; savePersona clears it.
    val savingState = remember { mutableStateOf(false) }
    val saving by savingState
    val scope = rememberCoroutineScope()
    val ctx = LocalContext.current
    // The picked image is copied first, and cropping starts only when the copy returns a file. A
    // cancelled picker (null uri) or a null copy result leaves the form unchanged. The target is
    // set before the source so the branch below picks the right cropper on the next composition.
    val bgPicker = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) Store.copyUriToImage(uri, "raw")?.let { cropTarget = "bg"; cropSource = it.absolutePath }
    }
    // Same flow as the background picker, but routed to the avatar cropper.
    val avatarPicker = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) Store.copyUriToImage(uri, "raw")?.let { cropTarget = "avatar"; cropSource = it.absolutePath }
    }

    // The copy into a plain local is needed because a delegated state property cannot be
    // smart-cast to non-null.
    val sourcePath = cropSource
    if (sourcePath != null) {
        if (cropTarget == "bg") {
            // Backing out only clears cropSource, so the previous background path is kept.
            // Confirming stores the cropped file's path and then returns to the form.
            CropBackgroundScreen(sourcePath, onCancel = { cropSource = null }, onDone = { file ->
                backgroundPath = file.absolutePath
                cropSource = null
            })
        } else {
            CropAvatarScreen(sourcePath, onCancel = { cropSource = null }, onDone = { file ->
                avatarPath = file.absolutePath
                cropSource = null
            })
        }
        // Returning early means the form is not composed at all while cropping. Its field values
        // still survive, because they live in remember state above this branch.
        return
    }

    Column(Modifier.fillMaxSize().background(paper)) {
        Row(Modifier.fillMaxWidth().padding(start = 6.dp, top = 44.dp, end = 14.dp, bottom = 6.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onBack) { Icon(Icons.Rounded.ArrowBack, null) }
            Text(if (initial == null) "添加人设" else "编辑人设", color = ink, fontSize = 18.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
            // A blank or whitespace-only name raises the error flag instead of entering the saving
            // state. Typing in the name field clears the flag again.
            TextButton(onClick = {
                if (name.isBlank()) {
                    nameError = true
                } else {
                    // An existing persona keeps its id and marketId; a new one gets a random UUID.
                    // Text fields are trimmed; the persona is stored before the market step runs.
                    val p = (initial ?: Persona(UUID.randomUUID().toString(), "", "", "", "", null, null)).copy(
                        name = name.trim(), gender = gender, publicSetting = publicSetting.trim(),
                        hiddenSetting = hiddenSetting.trim(), avatarPath = avatarPath,
                        backgroundPath = backgroundPath, greeting = greeting.trim(), published = publishToMarket,
                    )
                    Store.upsert(p)
                    savingState.value = true
                    scope.launch { savePersona(p, publishToMarket, savingState, ctx, onSaved) }
                }
            }, enabled = !saving) {
                Text(if (saving) "保存中" else "保存", color = violet, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
            }
        }
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 20.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(contentAlignment = Alignment.BottomEnd) {
                    // The avatar composable gets "?" as its name while the name is blank, for
                    // example a name of three spaces.
                    PersonaAvatar(avatarPath, if (name.isBlank()) "?" else name, 84.dp)
                    Box(
                        Modifier.size(30.dp).clip(CircleShape).background(violet).clickable {
                            avatarPicker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                        },
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(Icons.Rounded.Crop, "裁剪头像", tint = Color.White, modifier = Modifier.size(16.dp))
                    }
                }
                Spacer(Modifier.width(16.dp))
                Column {
                    Text("头像", color = ink, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                    Text("点右下角按钮选择图片并裁剪", color = Color(0xFF8A82A8), fontSize = 12.sp, modifier = Modifier.padding(top = 3.dp))
                }
            }
            Spacer(Modifier.height(22.dp))
            SectionLabel("角色名称")
            // Input is cut to 24 characters, so pasting 30 characters keeps only the first 24. Any
            // edit also hides the blank-name error.
            OutlinedTextField(name, { name = it.take(24); nameError = false }, Modifier.fillMaxWidth(), placeholder = { Text("输入角色名称") }, isError = nameError, keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done), singleLine = true, colors = fieldColors(), shape = RoundedCornerShape(14.dp))
            if (nameError) Text("请先填写角色名称", color = Color(0xFFD93025), fontSize = 12.sp, modifier = Modifier.padding(top = 4.dp))
            Spacer(Modifier.height(18.dp))
            SectionLabel("性别")
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                // Each chip is selected when its label equals the current gender, and tapping a
                // chip stores that label directly.
                listOf("女", "男", "其他").forEach { item ->
                    val on = gender == item
                    Box(Modifier
                        .clip(RoundedCornerShape(12.dp))
                        .background(if (on) violet else Color.White)
                        .border(1.dp, if (on) violet else line, RoundedCornerShape(12.dp))
                        .clickable { gender = item }
                        .padding(horizontal = 22.dp, vertical = 9.dp),
                        contentAlignment = Alignment.TopStart
                    ) { Text(item, color = if (on) Color.White else ink, fontSize = 14.sp) }
                }
            }
            Spacer(Modifier.height(18.dp))
            SectionLabel("公开设定")
            // Text beyond 2000 characters is dropped on input, so the counter below never shows
            // more than 2000/2000.
            OutlinedTextField(publicSetting, { publicSetting = it.take(2000) }, Modifier.fillMaxWidth().height(160.dp), placeholder = { Text("描述角色的公开设定") }, colors = fieldColors(), shape = RoundedCornerShape(14.dp))
            Counter(publicSetting.length, 2000)
            Spacer(Modifier.height(18.dp))
            SectionLabel("隐藏主设定", "仅自己可见")
            // The hidden setting uses the same 2000-character cut as the public one, but in a
            // taller field.
            OutlinedTextField(hiddenSetting, { hiddenSetting = it.take(2000) }, Modifier.fillMaxWidth().height(190.dp), placeholder = { Text("只有你能看到的设定") }, colors = fieldColors(), shape = RoundedCornerShape(14.dp))
            Counter(hiddenSetting.length, 2000)
            Spacer(Modifier.height(18.dp))
            SectionLabel("开场白", "可选")
            // The greeting has a smaller 350-character cap; the counter below is passed the same
            // limit.
            OutlinedTextField(greeting, { greeting = it.take(350) }, Modifier.fillMaxWidth().height(130.dp), placeholder = { Text("角色的第一句话") }, colors = fieldColors(), shape = RoundedCornerShape(14.dp))
            Counter(greeting.length, 350)

            Spacer(Modifier.height(20.dp))
            SectionLabel("角色市场", "隐私")
            Row(
                Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(16.dp))
                    .background(Color.White)
                    .border(1.dp, line, RoundedCornerShape(16.dp))
                    .padding(start = 14.dp, end = 14.dp, top = 10.dp, bottom = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(Modifier.weight(1f)) {
                    Text("发布到角色市场", color = ink, fontSize = 14.sp, fontWeight = FontWeight.Medium)
                    Spacer(Modifier.height(3.dp))
                    // The hint text follows the switch state, so it changes as soon as the toggle
                    // is flipped.
                    Text(
                        if (publishToMarket) "其他人可以在市场里看到并导入这个角色" else "只保存在你自己手机里，不会出现在市场",
                        color = Color(0xFF8A82A8),
                        fontSize = 11.sp,
                    )
                }
                Switch(
                    checked = publishToMarket,
                    onCheckedChange = { publishToMarket = it },
                    colors = SwitchDefaults.colors(
                        checkedThumbColor = Color.White,
                        checkedTrackColor = violet,
                        uncheckedThumbColor = Color.White,
                        uncheckedTrackColor = Color(0xFFC9C2DD),
                    ),
                )
            }
            Spacer(Modifier.height(20.dp))
            SectionLabel("背景")
            Row(
                Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(Color.White).border(1.dp, line, RoundedCornerShape(16.dp)).padding(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(Modifier.size(56.dp).clip(RoundedCornerShape(12.dp)).background(lilac), contentAlignment = Alignment.Center) {
                    // Copied to a local for the same smart-cast reason as sourcePath.
                    val bg = backgroundPath
                    // The thumbnail is drawn only if the file still exists on disk; otherwise the
                    // placeholder icon shows.
                    if (bg != null && File(bg).exists()) AsyncImage(File(bg), null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
                    else Icon(Icons.Rounded.Image, null, tint = violet, modifier = Modifier.size(22.dp))
                }
                Spacer(Modifier.width(12.dp))
                Column(Modifier.weight(1f)) {
                    // This label and the button texts check only for null, so a set path whose
                    // file is missing still reads as set.
                    Text(if (backgroundPath == null) "未设置背景" else "已设置背景", color = ink, fontSize = 14.sp, fontWeight = FontWeight.Medium)
                    Text("导入后可裁剪构图比例", color = Color(0xFF8A82A8), fontSize = 12.sp)
                }
                TextButton({ bgPicker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) }) { Text(if (backgroundPath == null) "导入" else "更换", color = violet) }
                // Removing the background only clears the path in this screen's state.
                if (backgroundPath != null) TextButton({ backgroundPath = null }) { Text("删除", color = violet, fontSize = 14.sp) }
            }
            Spacer(Modifier.height(28.dp))
            // The delete action exists only for an existing persona. It deletes by the persona's
            // id and then leaves through onBack, not onSaved.
            if (initial != null) {
                TextButton({ Store.delete(initial.id); onBack() }, Modifier.align(Alignment.CenterHorizontally)) { Text("删除人设", color = Color(0xFFE5484D), fontSize = 14.sp) }
            }
            Spacer(Modifier.height(40.dp))
        }
    }
}

// ── 子组件 ────────────────────────────────────────────────────────────────────

@Composable
private fun SectionLabel(label: String, sub: String = "") {
    Row(
        Modifier.padding(bottom = 8.dp),
        verticalAlignment     = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        Text(label, color = ink, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
        // "$" 作为占位提示，不显示
        if (sub.isNotEmpty() && sub != "$") { Spacer(Modifier.width(6.dp)); Text(sub, color = Color(0xFF8A82A8), fontSize = 11.sp, maxLines = 1, overflow = TextOverflow.Ellipsis) }
    }
}

@Composable
private fun Counter(current: Int, max: Int) {
    // The counter turns rose once current reaches max, so 200 / 200 is already highlighted.
    Text(
        "$current / $max",
        modifier = Modifier.fillMaxWidth().padding(top = 5.dp, end = 2.dp),
        color    = if (current >= max) rose else Color(0xFF9A93B2),
        fontSize = 11.sp,
        textAlign = TextAlign.End,
    )
}

/**
 * Shared outlined-field colors: violet border and cursor when focused, the line color when
 * unfocused, and a white container in both states.
 */
@Composable
fun fieldColors(): TextFieldColors = OutlinedTextFieldDefaults.colors(
    focusedBorderColor    = violet,
    unfocusedBorderColor  = line,
    cursorColor           = violet,
    focusedContainerColor = Color.White,
    unfocusedContainerColor = Color.White,
)
