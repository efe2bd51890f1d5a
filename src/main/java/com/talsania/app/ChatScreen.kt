/*
 * The chat tab. revealTyping shows a streamed reply a few characters at a time: each item on the
 * channel is the whole reply so far, and the message catches up with the newest one.
 */
package com.talsania.app

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay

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
