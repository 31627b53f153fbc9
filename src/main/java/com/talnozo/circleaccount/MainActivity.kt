package com.talnozo.circleaccount

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import com.talnozo.circleaccount.push.JpushManager
import com.talnozo.circleaccount.push.JpushMessageReceiver
import com.talnozo.circleaccount.ui.privacy.PrivacyGate
import com.talnozo.circleaccount.ui.theme.CircleaccountTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Throws ClassCastException unless the manifest declares CircleApp as the application
        // class.
        val container = (applicationContext as CircleApp).container

        // 隐私政策同意后才加载界面并请求通知权限
        PrivacyGate.ensureAccepted(this, container) {
            // Nothing is shown until the privacy callback runs.
            setContent {
                // The light theme is shown until the flow emits its first value.
                val darkMode by container.darkModeFlow.collectAsState(initial = false)
                CircleaccountTheme(darkTheme = darkMode) { App() }
            }
            JpushManager.requestNotificationPermission(this)
        }
    }

    /**
     * 推送任务栏通知点击回来的 Intent 会带 extras。Foreground 时新 Intent，由
     * onNewIntent 接收；cold start 时由 onStart 中的 intent 接收。
     * 目前只记日志。
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Kept as the current intent, so onStart does not handle the old launch extras again.
        setIntent(intent)
        handlePushIntent(intent)
    }

    override fun onStart() {
        super.onStart()
        // 兼容：cold start 通过 Intent 启动但 onNewIntent 不会被调用
        intent?.let { handlePushIntent(it) }
    }

    private fun handlePushIntent(intent: Intent) {
        val extras: Bundle? = intent.extras
        // 优先用 JPushMessageReceiver 缓存的 extras
        val pending = JpushMessageReceiver.pendingExtras
        // Extras cached by the receiver take precedence over the intent's own extras.
        val effective = pending ?: extras
        if (effective != null) {
            // Bundle.getString returns null when the key is absent or holds a non-String value.
            val rkey = effective.getString("rkey")
            val title = effective.getString("_title")
            Log.i("MainActivity", "push deeplink: rkey=$rkey title=$title")
            // Cleared after use so a later call falls back to the intent's extras.
            JpushMessageReceiver.pendingExtras = null
        }
    }
}
