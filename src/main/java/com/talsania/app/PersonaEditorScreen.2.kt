/*
 * Saves a persona from the editor's MutableState fields and supplies small styling pieces for the
 * editor. savePersona checks the name, builds a Persona, stores it with Store, and then starts a
 * coroutine. The coroutine first returns the persona through onSaved and then runs the summary,
 * the library save and an optional market publish. The saving flag stays true until that work
 * ends. SectionLabel, Counter and fieldColors give the label, character count and text-field
 * colors.
 */
package com.talsania.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.UUID
import kotlinx.coroutines.launch

private fun savePersona(
    initial: Persona?,
    scope: kotlinx.coroutines.CoroutineScope,
    name: androidx.compose.runtime.MutableState<String>,
    nameErr: androidx.compose.runtime.MutableState<Boolean>,
    gender: androidx.compose.runtime.MutableState<String>,
    publicSetting: androidx.compose.runtime.MutableState<String>,
    hiddenSetting: androidx.compose.runtime.MutableState<String>,
    avatarPath: androidx.compose.runtime.MutableState<String>,
    bgPath: androidx.compose.runtime.MutableState<String>,
    greeting: androidx.compose.runtime.MutableState<String>,
    publish: androidx.compose.runtime.MutableState<Boolean>,
    saving: androidx.compose.runtime.MutableState<Boolean>,
    onSaved: (Persona) -> Unit,
    ctx: android.content.Context,
) {
    // A blank or whitespace-only name sets the error flag and returns before anything is stored or
    // saving is set.
    if (name.value.isBlank()) { nameErr.value = true; return }
    // An existing persona keeps its id and marketId, while a new one gets a random UUID and a null
    // marketId. Text fields are trimmed, but gender and the paths are kept as they are.
    val p = Persona(
        id              = initial?.id ?: UUID.randomUUID().toString(),
        name            = name.value.trim(),
        gender          = gender.value,
        publicSetting   = publicSetting.value.trim(),
        hiddenSetting   = hiddenSetting.value.trim(),
        avatarPath      = avatarPath.value,
        backgroundPath  = bgPath.value,
        greeting        = greeting.value.trim(),
        publishToMarket = publish.value,
        marketId        = initial?.marketId,
    )
    // The persona is stored before the coroutine starts, so the local copy exists before any of
    // the later steps run.
    Store.upsert(p)
    saving.value = true

    scope.launch {
        // 本地保存成功，立即返回上一页
        onSaved(p)
        // Token廉价文字摘要 → 补充 setting
        val genderLabel = when (p.gender) { "male" -> "男"; "female" -> "女"; "other" -> "其他"; else -> "" }
        // The setting passed in joins the public and hidden settings with a newline and skips
        // blank ones, so public "kind" with an empty hidden setting gives "kind". basicInfo is
        // empty for any gender code other than male, female or other.
        Summarizer.summarize(
            persona = p.copy(setting = listOf(p.publicSetting, p.hiddenSetting)
                .filter { it.isNotBlank() }.joinToString("\n")),
            basicInfo = if (genderLabel.isNotBlank()) "性别：$genderLabel" else "",
        )
        // 收纳到本地fans/人设/（全局收纳库，跨role共享）
        FanLibrary.savePersonaCard(ctx, p)
        // 发布到公共市场
        if (publish.value) {
            // publish.value is read when the coroutine runs, not when save was pressed. The
            // returned message is only logged.
            val msg = UserPersonaRepository.upsert(ctx, p)
            android.util.Log.d("PersonaEditor", msg)
        }
        // saving is cleared only after every step above has returned.
        saving.value = false
    }
}

private fun selectGender(g: String, gender: androidx.compose.runtime.MutableState<String>) {
    gender.value = g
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
        textAlign = androidx.compose.ui.text.style.TextAlign.End,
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
