/*
 * A whole message in a choice, with the same six nullable fields as StreamDelta.
 */
package com.talsania.app.data.remote

data class StreamMessage(
    val content: String? = null,
    val role: String? = null,
    val reasoning_content: String? = null,
    val thinking_content: String? = null,
    val reasoning: String? = null,
    val thought: String? = null
)
