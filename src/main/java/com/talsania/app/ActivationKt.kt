/*
 * Renders the activation UI: a card that shows whether Store marks this device as activated and,
 * if it does not, accepts a key and submits it; and a full-screen lock view that sends the user to
 * the profile page. The card's button trims the key and sends it with Store.deviceId and
 * Store.hwId to Api.activate inside a coroutine. On success it passes the result to
 * Store.saveActivation. A busy flag blocks a second request while one is pending. Both views show
 * Store.activationNotice when it is non-null. The lock view leaves navigation to its onOpenProfile
 * callback.
 */
package com.talsania.app

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Key
import androidx.compose.material.icons.rounded.Lock
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

// 内测激活卡片：未激活时可输入密钥绑定本机，激活后显示已激活状态。
@Composable
fun ActivationCard() {
    // Coroutine scope tied to this card's composition, used to run the activation call outside the
    // click handler.
    val scope = rememberCoroutineScope()
    // key holds the raw typed text. errText and okText are per-attempt messages: both are cleared
    // before a request, and exactly one of them is set when it finishes.
    var key by remember { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    var errText by remember { mutableStateOf<String?>(null) }
    var okText by remember { mutableStateOf<String?>(null) }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp)
            .clip(RoundedCornerShape(18.dp))
            .background(Color(0x66FFFFFF))
            .border(1.dp, Color(0xFFCFC4EC), RoundedCornerShape(18.dp))
            .padding(14.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(
                modifier = Modifier.size(26.dp).clip(CircleShape).background(lilac),
                contentAlignment = Alignment.Center,
            ) {
                Icon(Icons.Rounded.Key, null, modifier = Modifier.size(15.dp), tint = violet)
            }
            Spacer(Modifier.width(8.dp))
            Text("内测激活", color = ink, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.weight(1f))
            // The badge colour and its label both follow Store.activated: green with the activated
            // label when true, grey-lilac with the not-activated label when false.
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(20.dp))
                    .background(if (Store.activated) Color(0xFF3FBF8F) else Color(0xFFB0A8C8))
                    .padding(horizontal = 9.dp, vertical = 3.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                Text(if (Store.activated) "已激活" else "未激活", color = Color.White, fontSize = 10.sp)
            }
        }

        Spacer(Modifier.height(8.dp))

        // The input row, errText and okText are only rendered in the else branch. Once
        // Store.activated is true, only this explanatory text remains.
        if (Store.activated) {
            Text(
                "本机已绑定内测密钥，可以正常使用。更换手机、重装或清除数据后需要重新输入密钥。",
                color = Color(0xFF7A7295), fontSize = 11.sp,
            )
        } else {
            // The notice is read once into a local, so the null check and the Text use the same
            // value. A non-null notice is shown in rose above the instructions.
            val notice = Store.activationNotice
            if (notice != null) {
                Text(notice, color = rose, fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
                Spacer(Modifier.height(6.dp))
            }
            Text(
                "输入内测密钥后解锁聊天。每把密钥只能绑定一台设备，绑定成功即销毁，不能再用。",
                color = Color(0xFF7A7295), fontSize = 11.sp,
            )
            Spacer(Modifier.height(10.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Every edit clears both messages, so a stale error or success line never sits
                // under new input. The key is masked on screen.
                OutlinedTextField(
                    value = key,
                    onValueChange = { key = it; errText = null; okText = null },
                    placeholder = { Text("粘贴内测密钥", fontSize = 13.sp) },
                    visualTransformation = PasswordVisualTransformation(),
                    singleLine = true,
                    modifier = Modifier.weight(1f),
                    shape = RoundedCornerShape(12.dp),
                )
                Spacer(Modifier.width(8.dp))
                // Checks run in order: a click while busy does nothing; a key that is blank after
                // trimming (for example "  ") sets the error without sending a request; otherwise
                // both messages are cleared and busy is set before the coroutine starts.
                Button(
                    onClick = {
                        if (busy) return@Button
                        val k = key.trim()
                        if (k.isBlank()) { errText = "请先输入密钥"; return@Button }
                        busy = true; errText = null; okText = null
                        scope.launch {
                            // runCatching turns any exception thrown by the call into onFailure. A
                            // failure whose message is null falls back to the generic network
                            // text. On success the field is emptied so the used key does not stay
                            // in state.
                            runCatching { Api.activate(k, Store.deviceId, Store.hwId) }
                                .onSuccess {
                                    Store.saveActivation(it)
                                    key = ""
                                    okText = "激活成功，密钥已销毁"
                                }
                                .onFailure { errText = it.message ?: "激活失败，请检查网络" }
                            // Runs after either outcome, re-enabling the button and restoring its
                            // label.
                            busy = false
                        }
                    },
                    enabled = !busy,
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = violet),
                    contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp),
                ) {
                    Text(if (busy) "激活中…" else "激活", color = Color.White, fontSize = 13.sp)
                }
            }
            // Shown under the input row. After a finished attempt only one of the two is non-null.
            errText?.let { Text(it, color = rose, fontSize = 11.sp, modifier = Modifier.padding(top = 6.dp)) }
            okText?.let { Text(it, color = Color(0xFF2E9E74), fontSize = 11.sp, modifier = Modifier.padding(top = 6.dp)) }
        }
    }
}

// 未激活时的整页锁定
@Composable
fun ActivationLock(onOpenProfile: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxSize().background(paper).padding(horizontal = 32.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        Box(
            modifier = Modifier.size(72.dp).clip(CircleShape).background(lilac),
            contentAlignment = Alignment.Center,
        ) { Icon(Icons.Rounded.Lock, null, modifier = Modifier.size(32.dp), tint = violet) }
        Spacer(Modifier.height(18.dp))
        // A non-null activationNotice switches the title to the suspended wording and replaces the
        // default instructions with the notice in rose. When it is null, the not-activated title
        // and grey instructions are shown.
        val notice = Store.activationNotice
        Text(if (notice != null) "授权已被停用" else "内测版本未激活", color = ink, fontSize = 19.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(10.dp))
        Text(
            notice ?: "在「个人」页面顶部输入内测密钥即可解锁。每把密钥只能绑定一台设备，绑定成功后自动销毁。",
            color = if (notice != null) rose else Color(0xFF7A7295), fontSize = 13.sp,
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(20.dp))
        // The main button and the text link both just call onOpenProfile. This view holds no
        // activation logic of its own.
        Button(onClick = onOpenProfile, shape = RoundedCornerShape(14.dp), colors = ButtonDefaults.buttonColors(containerColor = violet)) {
            Text("去激活", color = Color.White)
        }
        Spacer(Modifier.height(6.dp))
        TextButton(onClick = onOpenProfile) { Text("已激活？去个人页查看", color = violet, fontSize = 12.sp) }
    }
}
