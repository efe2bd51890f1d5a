/*
 * Holds one reply message and its string channel, and hands both to revealTyping when run.
 */
package com.talsania.app

import kotlinx.coroutines.channels.Channel

/** 自动回复逐字排队显示。 */
class ReplyTyper(private val reply: ChatMsg, private val ch: Channel<String>) {
    /**
     * Suspending, so callers must invoke it from a coroutine.
     */
    suspend fun run() {
        revealTyping(reply, ch)
    }
}
