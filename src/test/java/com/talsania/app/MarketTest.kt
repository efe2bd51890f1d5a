/*
 * Tests the market screen against the `Backend` rule. The first test publishes two cards straight
 * through `marketPublish`, opens one, and imports it. The second test stops the backend so the
 * first load fails, then restarts it and retries.
 */
package com.talsania.app

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MarketTest {
    val rule = composeRule()
    val backend = Backend()
    @get:Rule val rules = chain(rule).around(backend)

    @Before fun setUp() = freshStore()

    @Test fun twoCardsShowAndTheOpenedOneImportsAsTheActivePersona() {
        runBlocking {
            marketPublish("k1", "林间鹿", "女", "住在森林里的鹿", null, null)
            marketPublish("k2", "夜航船", "男", "深夜渡口的船夫", null, null)
        }
        // `onAdd` makes the imported persona active, which is why `Store.persona()` with no id is
        // expected to return it.
        rule.setContent { MarketScreen(onAdd = { Store.setActivePersona(it) }, onCreate = {}) }
        rule.waitForText("林间鹿")
        rule.onNodeWithText("夜航船").performClick()
        rule.waitForText("深夜渡口的船夫")
        rule.onNodeWithText("导入这个角色").performClick()
        rule.waitUntil(10_000) { Store.persona()?.name == "夜航船" }
        assertEquals("深夜渡口的船夫", Store.persona()?.publicSetting)
        assertEquals(true, Store.persona()?.imported)
    }

    @Test fun errorStateThenRetryAfterTheBackendIsBack() {
        // Calling `after()` before `setContent` stops the backend, so the screen's first load hits
        // the error state. `before()` brings it back for the retry, which then finds an empty
        // market.
        backend.after()
        rule.setContent { MarketScreen(onAdd = {}, onCreate = {}) }
        rule.waitForText("市场连不上")
        backend.before()
        rule.onNodeWithText("重试").performClick()
        rule.waitForText("市场里还没有角色")
    }
}
