/*
 * Calls Api.prewarm and discards any exception it throws; run it from a coroutine.
 */
package com.talsania.app

// 启动时预热网络连接，失败一律忽略；由调用方在协程中调用。
suspend fun prewarmRoot() {
    runCatching { Api.prewarm() }
}
