/*
 * Initialises Store with this activity, then sets Root as the Compose content.
 */
package com.talsania.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Store.init(this)
        setContent { AppTheme { Root() } }
    }
}
