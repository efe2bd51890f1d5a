/*
 * The chat tab. While the app is not activated, ActivationLock covers it. Otherwise it chats with
 * the active persona (or the default chat when none is active): a message goes out with the
 * persona's system prompt and memory, the reply streams in through ReplyTyper, older messages are
 * folded into memory, and a world event comes every Store.eventEvery user messages.
 * revealTyping shows a streamed reply a few characters at a time: each item on the channel is the
 * whole reply so far, and the message catches up with the newest one.
 */
package com.talsania.app

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.Send
import androidx.compose.material.icons.rounded.DeleteSweep
import androidx.compose.material.icons.rounded.ExpandMore
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

private const val THINK_OPEN = "<|teen|>"
private const val THINK_CLOSE = "<|tfill|>"

/** 逐字显示：ch 里每项是到目前为止的完整回复；通道关闭且全部显示后返回。 */
suspend fun revealTyping(reply: ChatMsg, ch: Channel<String>) {
    for (target in ch) {
        // A snapshot that does not extend what is shown (e.g. thinking markers appearing) is shown at once.
        while (reply.content.length < target.length && target.startsWith(reply.content)) {
            reply.content = target.take(reply.content.length + 3)
            delay(15)
        }
        reply.content = target
    }
}

/** 把回复拆成 (思考, 正文)；没有思考标记时思考为空串。 */
fun splitThinking(content: String): Pair<String, String> {
    if (!content.startsWith(THINK_OPEN)) return "" to content
    val end = content.indexOf(THINK_CLOSE)
    return if (end < 0) content.removePrefix(THINK_OPEN) to ""
    else content.substring(THINK_OPEN.length, end) to content.substring(end + THINK_CLOSE.length)
}

/** 发出一条消息并把回复流进聊天；之后按需折叠记忆、生成世界事件。出错写进回复气泡，不抛出。 */
suspend fun sendChat(persona: Persona?, text: String) {
    val key = persona?.id ?: Store.DEFAULT_CHAT
    val msgs = Store.messagesFor(key)
    val memory = Store.memoryFor(key)
    val system = persona?.let { Store.buildSystemPrompt(it, memory) }
        ?: memory.takeIf { it.isNotBlank() }?.let { "【长期记忆】\n$it" } ?: ""
    msgs.add(ChatMsg("user", text))
    val history = msgs.drop(Store.foldedFor(key)).takeLast(Store.historyLimit).map(::historyPair)
    val reply = ChatMsg("assistant", "").apply { streaming = true }
    msgs.add(reply)
    val model = Store.selectedModel
    val ch = Channel<String>(Channel.CONFLATED)
    val error = coroutineScope {
        val typer = launch { ReplyTyper(reply, ch).run() }
        val result = runCatching {
            Api.streamChat(
                Api.ensureToken(), model?.provider ?: "", model?.model ?: "", system, history,
                Store.convId(key), Store.thinkEnabled, Store.reasoningEffort,
                onCredits = Store::updateCredits, onDelta = { ch.trySend(it) },
            )
        }
        ch.close()
        typer.join()
        result.exceptionOrNull()
    }
    if (error != null) reply.content = "（出错了：${error.message ?: error.javaClass.simpleName}）"
    reply.streaming = false
    Store.persistChats()
    if (error != null) return
    foldMemory(key, persona, model)
    val every = Store.eventEvery
    val userMsgs = msgs.filter { it.role == "user" }
    if (every > 0 && userMsgs.size % every == 0) {
        val recent = userMsgs.takeLast(3).joinToString("\n") { it.content }
        val earlier = msgs.filter { it.role == "event" }.takeLast(3).joinToString("；") { it.content }
        val event = Api.generateEvent(persona?.name ?: "TA", persona?.publicSetting ?: "", recent, earlier)
        if (event.isNotBlank()) { msgs.add(ChatMsg("event", event)); Store.persistChats() }
    }
}

/** 发给模型的一条历史：回复只带正文，世界事件作为旁白。 */
private fun historyPair(m: ChatMsg): Pair<String, String> = when (m.role) {
    "event" -> "system" to "【世界事件】${m.content}"
    "assistant" -> "assistant" to splitThinking(m.content).second
    else -> m.role to m.content
}

/** 超出上下文条数的旧消息折叠进长期记忆；失败静默，下次再折。 */
private suspend fun foldMemory(key: String, persona: Persona?, model: ModelOption?) {
    val msgs = Store.messagesFor(key)
    val from = Store.foldedFor(key)
    val upTo = msgs.size - Store.historyLimit
    if (upTo <= from) return
    val name = persona?.name ?: "助手"
    val transcript = msgs.subList(from, upTo).joinToString("\n") {
        when (it.role) {
            "user" -> "我：${it.content}"
            "event" -> "（事件）${it.content}"
            else -> "$name：${splitThinking(it.content).second}"
        }
    }
    runCatching {
        summarizeBlock(model?.provider, model?.model, Api.ensureToken(), Store.memoryFor(key), transcript)
    }.getOrNull()?.takeIf { it.isNotBlank() }?.let { Store.setMemory(key, it, upTo) }
}

@Composable
fun ChatScreen(onRoleSettings: () -> Unit) {
    if (!Store.activated) {
        ActivationLock(onOpenProfile = onRoleSettings)
        return
    }
    val persona = Store.persona()
    val key = persona?.id ?: Store.DEFAULT_CHAT
    val msgs = remember(key) { Store.messagesFor(key) }
    val scope = rememberCoroutineScope()
    var input by remember { mutableStateOf("") }
    var sending by remember { mutableStateOf(false) }
    var confirmClear by remember { mutableStateOf(false) }
    var cutAt by remember { mutableStateOf<Int?>(null) }
    val listState = rememberLazyListState()
    LaunchedEffect(msgs.size, msgs.lastOrNull()?.content?.length) {
        if (msgs.isNotEmpty()) listState.scrollToItem(msgs.size - 1)
    }

    Box(Modifier.fillMaxSize().background(paper)) {
        FullScreenImage(Store.chatBgPath ?: persona?.backgroundPath, Modifier.fillMaxSize())
        Column(Modifier.fillMaxSize()) {
            Row(
                Modifier.fillMaxWidth().background(Color.White.copy(alpha = 0.92f))
                    .padding(start = 14.dp, top = 40.dp, end = 6.dp, bottom = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                PersonaAvatar(persona?.avatarPath, persona?.name ?: "聊", 36.dp)
                Column(Modifier.weight(1f).padding(start = 10.dp)) {
                    Text(persona?.name ?: "随便聊聊", color = ink, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                    ModelPicker()
                }
                Store.credits?.let { Text("余额 $it 点", color = violetDeep, fontSize = 12.sp) }
                IconButton(onClick = { confirmClear = true }) { Icon(Icons.Rounded.DeleteSweep, "清空聊天", tint = ink) }
            }
            LazyColumn(
                Modifier.weight(1f).fillMaxWidth(), state = listState,
                verticalArrangement = Arrangement.spacedBy(8.dp),
                contentPadding = PaddingValues(12.dp),
            ) {
                itemsIndexed(msgs) { i, m -> ChatBubble(m) { if (!sending) cutAt = i } }
            }
            Row(
                Modifier.fillMaxWidth().background(Color.White).padding(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                OutlinedTextField(
                    input, { input = it }, Modifier.weight(1f),
                    placeholder = { Text("说点什么…") }, maxLines = 4, shape = RoundedCornerShape(18.dp),
                )
                Spacer(Modifier.width(6.dp))
                IconButton(
                    onClick = {
                        // An empty message is not sent.
                        val text = input.trim()
                        if (text.isEmpty() || sending) return@IconButton
                        input = ""
                        sending = true
                        scope.launch {
                            try { sendChat(persona, text) } finally { sending = false }
                        }
                    },
                    enabled = !sending,
                    modifier = Modifier.clip(CircleShape).background(if (sending) line else violet),
                ) { Icon(Icons.AutoMirrored.Rounded.Send, "发送", tint = Color.White) }
            }
        }
    }

    if (confirmClear) AlertDialog(
        onDismissRequest = { confirmClear = false },
        title = { Text("清空聊天记录？") },
        text = { Text("这段对话和它的长期记忆都会被删除。") },
        confirmButton = { TextButton({ Store.clearChat(key); confirmClear = false }) { Text("清空", color = rose) } },
        dismissButton = { TextButton({ confirmClear = false }) { Text("取消") } },
    )
    cutAt?.let { i ->
        AlertDialog(
            onDismissRequest = { cutAt = null },
            title = { Text("从这条开始删除？") },
            text = { Text("这条和它之后的消息都会被删除。") },
            confirmButton = { TextButton({ Store.truncateChat(key, i); cutAt = null }) { Text("删除", color = rose) } },
            dismissButton = { TextButton({ cutAt = null }) { Text("取消") } },
        )
    }
}

/** 标题下的模型选择：Store.models 列表，带价格与每次消耗点数。 */
@Composable
private fun ModelPicker() {
    var open by remember { mutableStateOf(false) }
    val m = Store.selectedModel
    val label = when {
        m != null -> "${m.providerLabel} · ${m.short}"
        Store.loadingModels -> "模型加载中…"
        Store.modelError != null -> "模型加载失败：${Store.modelError}"
        else -> "选择模型"
    }
    Box {
        Row(Modifier.clickable { open = true }, verticalAlignment = Alignment.CenterVertically) {
            Text(label, color = ink.copy(alpha = 0.6f), fontSize = 12.sp, maxLines = 1)
            Icon(Icons.Rounded.ExpandMore, "选择模型", Modifier.size(16.dp), tint = ink.copy(alpha = 0.6f))
        }
        DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
            Store.models.forEach { opt ->
                val extra = listOfNotNull(opt.priceLabel.ifBlank { null }, Store.costOf(opt)?.let { "$it 点/次" })
                DropdownMenuItem(
                    text = { Text("${opt.providerLabel} · ${opt.short}" + extra.joinToString(" ", prefix = if (extra.isEmpty()) "" else "  ")) },
                    onClick = { Store.setModel(opt); open = false },
                )
            }
        }
    }
}

@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun ChatBubble(m: ChatMsg, onLongPress: () -> Unit) {
    val small = (Store.chatFontSize - 2).sp
    if (m.role == "event") {
        Text(
            m.content, Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(lilac)
                .combinedClickable(onClick = {}, onLongClick = onLongPress).padding(10.dp),
            color = violetDeep, fontSize = small,
        )
        return
    }
    val mine = m.role == "user"
    val (thinking, answer) = splitThinking(m.content)
    Row(Modifier.fillMaxWidth(), horizontalArrangement = if (mine) Arrangement.End else Arrangement.Start) {
        Column(
            Modifier.widthIn(max = 300.dp).clip(RoundedCornerShape(16.dp))
                .background(if (mine) violet else Color.White)
                .combinedClickable(onClick = {}, onLongClick = onLongPress).padding(horizontal = 12.dp, vertical = 8.dp),
        ) {
            if (thinking.isNotBlank()) {
                Text("思考过程", color = ink.copy(alpha = 0.45f), fontSize = 11.sp)
                Text(thinking, color = ink.copy(alpha = 0.5f), fontSize = small)
                Spacer(Modifier.size(6.dp))
            }
            Text(
                answer.ifEmpty { if (m.streaming) "…" else "" },
                color = if (mine) Color.White else ink, fontSize = Store.chatFontSize.sp,
            )
        }
    }
}
