/*
 * Holds one chat message whose content and streaming flag are Compose state, so each write
 * triggers recomposition.
 */
package com.talsania.app

import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue

// 聊天消息：内容可流式累加，用可观察状态让 UI 实时刷新。
class ChatMsg(val role: String, content: String) {
    var content: String by mutableStateOf(content)
    var streaming: Boolean by mutableStateOf(false)
}
