/*
 * One streamed response; choices has no default, unlike id and error.
 */
package com.talsania.app.data.remote

data class StreamResponse(
    val id: String? = null,
    val choices: List<StreamChoice>?,
    val error: ApiError? = null
)
