package com.talsania.app

import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BackendTest {
    @get:Rule val backend = Backend()

    @Before fun init() = Store.init(ApplicationProvider.getApplicationContext())

    @Test fun loginThenModelListAsAppLoadsIt() = runBlocking {
        val token = Api.login(Store.username, "pw")
        assertEquals(token, Store.accessToken)
        assertTrue(Store.loggedIn)
        val models = loadModels()
        // unconfigured providers are skipped; an empty model list falls back to default_model
        assertEquals(listOf("deepseek-chat", "deepseek-reasoner", "qwen-plus"), models.map { it.model })
        assertEquals("通义千问", models.last().providerLabel)
    }

    @Test fun wrongTokenIsRefusedAndTheErrorReachesTheCaller() = runBlocking {
        Store.saveToken("not-a-token")
        val e = runCatching { loadModels() }.exceptionOrNull()
        assertEquals("HTTP 401", e?.message)
    }
}
