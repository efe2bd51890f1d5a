/*
 * A streamed choice; delta has no default, unlike message and index.
 */
package com.talsania.app.data.remote

data class StreamChoice(
    val delta: StreamDelta?,
    val message: StreamMessage? = null,
    val finish_reason: String? = null,
    val index: Int = 0
)
