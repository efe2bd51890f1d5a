/*
 * When a DisposableEffect leaves composition, this removes a lifecycle observer from its owner;
 * the caller registers the observer.
 */
package com.talsania.app

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

// DisposableEffect 的返回值：退出组合时移除生命周期观察者。
class RootDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() {
        // Only this observer is removed; any other observers stay registered.
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
