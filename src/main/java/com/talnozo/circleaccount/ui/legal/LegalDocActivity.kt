/*
 * Shows one legal document full-screen, chosen by the "type" extra, inside the app theme; the
 * page's back action finishes the activity.
 */
package com.talnozo.circleaccount.ui.legal

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import com.talnozo.circleaccount.CircleApp
import com.talnozo.circleaccount.ui.pages.LegalDocPage
import com.talnozo.circleaccount.ui.theme.CircleaccountTheme

/**
 * 法律文档全文查看页面。
 * 入参 extra:"type",缺省为 "privacy"。
 */
class LegalDocActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val type = intent.getStringExtra("type") ?: "privacy"
        // The cast throws ClassCastException unless the application class is CircleApp.
        val container = (applicationContext as CircleApp).container
        setContent {
            // Follows the app's dark mode setting, as MainActivity does.
            val darkMode by container.darkModeFlow.collectAsState(initial = false)
            // Until the flow first emits, initial = false renders the light theme.
            CircleaccountTheme(darkTheme = darkMode) {
                LegalDocPage(type = type, onBack = { finish() })
            }
        }
    }
}
