/*
 * Partial streamed content and role; four reasoning-style fields all default to null.
 */
package com.talsania.app.data.remote

data class StreamDelta(
    val content: String? = null,
    val role: String? = null,
    val reasoning_content: String? = null,
    val thinking_content: String? = null,
    val reasoning: String? = null,
    val thought: String? = null
)
