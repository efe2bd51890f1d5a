/*
 * Shows a persona's detail sheet as one scrolling column. It has a header with avatar, name, tags
 * and an optional edit button, then the public setting. Non-imported personas also get a hidden
 * main setting, masked by default behind an eye-icon toggle. The greeting and a switch button
 * appear only when their conditions hold. The reveal toggle is the only local state. Both the
 * "current role" tag and the switch button are decided by comparing the persona's id with
 * Store.activePersonaId.
 */
package com.talsania.app

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Edit
import androidx.compose.material.icons.rounded.Visibility
import androidx.compose.material.icons.rounded.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * 扮演人设的「设定详情」——公开设定直接展示，隐藏主设定默认遮住，点眼睛图标切换显示。
 */
@Composable
fun PersonaDetailContent(p: Persona, onEdit: (() -> Unit)? = null, onSelect: (() -> Unit)? = null) {
    // Keyed on p.id, so showing a different persona recreates the state as false and re-masks its
    // hidden setting. Recompositions for the same persona keep the toggle as it was.
    var showHidden by remember(p.id) { mutableStateOf(false) }
    Column(Modifier.fillMaxWidth().padding(horizontal = 22.dp).padding(bottom = 30.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            PersonaAvatar(p.avatarPath, p.name, 74.dp)
            Spacer(Modifier.width(16.dp))
            Column(Modifier.weight(1f)) {
                Text(p.name, fontSize = 20.sp, fontWeight = FontWeight.Bold, color = Ink)
                Spacer(Modifier.height(6.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                    Tag(p.gender)
                    if (p.imported) Tag("来自市场")
                    // This check is the exact inverse of the one guarding the switch button below,
                    // so a persona shows either the "current role" tag or the switch button, never
                    // both.
                    if (p.id == Store.activePersonaId) Tag("当前角色", highlight = true)
                }
            }
            // The edit button is only composed when a callback is supplied; inside the lambda,
            // `it` is that callback, invoked on tap.
            onEdit?.let {
                Box(
                    Modifier.size(38.dp).clip(CircleShape).background(Lilac).clickable { it() },
                    contentAlignment = Alignment.Center,
                ) { Icon(Icons.Rounded.Edit, "编辑", Modifier.size(18.dp), tint = Violet) }
            }
        }

        Spacer(Modifier.height(20.dp))
        Text("公开设定", fontSize = 13.sp, fontWeight = FontWeight.SemiBold, color = Color(0xFF7A7295))
        Spacer(Modifier.height(6.dp))
        // ifBlank treats whitespace-only text like empty text, so "   " also shows the "not filled
        // in" placeholder.
        Text(p.publicSetting.ifBlank { "（未填写）" }, fontSize = 13.5.sp, color = Ink, lineHeight = 21.sp)

        // 导入的人设不显示"隐藏主设定"块。
        if (!p.imported) {
            Spacer(Modifier.height(18.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("隐藏主设定", fontSize = 13.sp, fontWeight = FontWeight.SemiBold, color = Color(0xFF7A7295))
                Spacer(Modifier.width(6.dp))
                // Clip comes before clickable so the ripple stays within the rounded shape.
                // Padding comes after it, so the touch area includes the padding around the 15dp
                // icon.
                Box(Modifier.clip(RoundedCornerShape(20.dp)).clickable { showHidden = !showHidden }.padding(horizontal = 4.dp, vertical = 2.dp)) {
                    Icon(if (showHidden) Icons.Rounded.VisibilityOff else Icons.Rounded.Visibility,
                        if (showHidden) "隐藏" else "显示", Modifier.size(15.dp), tint = Violet)
                }
            }
            Spacer(Modifier.height(6.dp))
            Box(
                Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp))
                    .background(Color(0xFFF7F5FC)).border(1.dp, Line, RoundedCornerShape(14.dp)).padding(12.dp)
            ) {
                // The blank check comes first, so an empty hidden setting shows the placeholder
                // even while revealed. The mask appears only for non-blank text with showHidden
                // false.
                val secretText = when {
                    p.hiddenSetting.isBlank() -> "（未填写）"
                    showHidden -> p.hiddenSetting
                    else -> "••••••••••••••••••••••••\n点击上方眼睛图标查看"
                }
                // The colour follows showHidden alone. A blank setting with the toggle on
                // therefore shows its placeholder in Ink rather than the muted grey.
                Text(secretText, fontSize = 13.sp, color = if (showHidden) Ink else Color(0xFF8A82A8), lineHeight = 20.sp)
            }
        }

        // Unlike the public setting, a blank greeting drops the whole section, label included,
        // rather than showing a placeholder.
        if (p.greeting.isNotBlank()) {
            Spacer(Modifier.height(18.dp))
            Text("开场白", fontSize = 13.sp, fontWeight = FontWeight.SemiBold, color = Color(0xFF7A7295))
            Spacer(Modifier.height(6.dp))
            Box(Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(Lilac.copy(alpha = 0.45f)).padding(12.dp)) {
                Text(p.greeting, fontSize = 13.sp, color = Ink, lineHeight = 20.sp)
            }
        }

        // Both conditions are needed: callers that pass no onSelect never get the button, and the
        // already-active persona has nothing to switch to.
        if (onSelect != null && p.id != Store.activePersonaId) {
            Spacer(Modifier.height(16.dp))
            TextButton(onClick = onSelect, Modifier.fillMaxWidth()) {
                Text("切换到「${p.name}」", color = Violet, fontWeight = FontWeight.SemiBold)
            }
        }
    }
}

@Composable
private fun Tag(text: String, highlight: Boolean = false) {
    // highlight swaps the palette: Violet background with white text, instead of Lilac with
    // VioletDeep.
    Box(
        Modifier.clip(RoundedCornerShape(8.dp))
            .background(if (highlight) Violet else Lilac).padding(horizontal = 9.dp, vertical = 3.dp)
    ) { Text(text, fontSize = 11.sp, color = if (highlight) Color.White else VioletDeep) }
}
