package com.talsania.app

// 聊天发送结果：模型回复文本、会话 id、剩余积分，以及回复是否被截断。
class ChatResult(val text: String, val conversationId: Int?, val creditsLeft: Int? = null, val truncated: Boolean = false)
