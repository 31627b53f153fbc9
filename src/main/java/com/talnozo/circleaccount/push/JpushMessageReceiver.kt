/*
 * Handles JPush callbacks. When a notification is tapped, its JSON extras are flattened into a
 * Bundle, stored in pendingExtras and passed to MainActivity. When a registration ID arrives, it
 * is cached in JpushManager, and for a logged-in user it is bound as an alias and uploaded on a
 * background IO coroutine. Pass-through messages are only logged. pendingExtras is shared across
 * instances and replaced on each tap.
 */
package com.talnozo.circleaccount.push

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import cn.jpush.android.api.CustomMessage
import cn.jpush.android.api.NotificationMessage
import cn.jpush.android.service.JPushMessageReceiver
import com.talnozo.circleaccount.CircleApp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * JPush 消息接收器。
 *
 * 核心行为：
 * - 收到通知 → onNotifyMessageOpened 处理广播 extras
 * - onRegister 时把 registrationId 上传到服务端
 * - onMessage 处理透传消息（非通知形式）
 */
class JpushMessageReceiver : JPushMessageReceiver() {

    companion object {
        private const val TAG = "JpushMessageReceiver"

        /** 本次点击通知后暂存的 extras */
        @Volatile
        var pendingExtras: Bundle? = null
    }

    // 非阻塞上报用的协程作用域
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** 用户点击了通知 → 合并 extras，打开 MainActivity */
    override fun onNotifyMessageOpened(
        context: Context,
        notification: NotificationMessage
    ) {
        Log.i(TAG, "onNotifyMessageOpened: title=${notification.notificationTitle} extras=${notification.notificationExtras}")

        // 解析 extras JSON → Bundle
        val bundle = Bundle()
        val extras = notification.notificationExtras
        // If the extras are blank or missing, the bundle holds only the title and content keys.
        // Malformed JSON fails in the JSONObject constructor, so no extras keys are added.
        if (!extras.isNullOrBlank()) {
            try {
                val json = JSONObject(extras)
                val keys = json.keys()
                while (keys.hasNext()) {
                    val k = keys.next()
                    // Every value is stored as a string through optString, so numbers and nested
                    // objects become their text form; for example, {"id":5} puts "5" under id.
                    bundle.putString(k, json.optString(k))
                }
            } catch (e: Throwable) {
                Log.e(TAG, "parse extras failed: ${e.message}", e)
            }
        }
        // 通知标题/内容也带上方便处理
        bundle.putString("_title", notification.notificationTitle)
        // _title and _content are written after the parsed extras, so they replace any extras keys
        // with the same names.
        bundle.putString("_content", notification.notificationContent)
        pendingExtras = bundle

        // 按类名打开 MainActivity
        val launch = Intent(
            context,
            Class.forName("com.talnozo.circleaccount.MainActivity")
        )
        // NEW_TASK is needed because the receiver's context is not an Activity. CLEAR_TOP removes
        // the activities above an existing MainActivity in the task.
        launch.setFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_CLEAR_TOP
        )
        launch.putExtras(bundle)
        context.startActivity(launch)
    }

    /** 透传消息（非通知栏形式），由 SDK 直接派发 */
    override fun onMessage(context: Context, message: CustomMessage) {
        Log.i(TAG, "onMessage: title=${message.title} content=${message.message}")
    }

    /**
     * SDK 回调给出 registrationId。
     * 我们在这里：
     * 1. 缓存 regId
     * 2. 如果已登录（有 userId），用 userId 当别名 setAlias
     * 3. 上报 registrationId 给服务端
     */
    override fun onRegister(context: Context, registrationId: String) {
        Log.i(TAG, "onRegister: registrationId=$registrationId")
        // Caches the ID synchronously before the coroutine starts, so anyone polling in
        // awaitRegistrationId sees it at once.
        JpushManager.onRegistrationIdReceived(registrationId)
        scope.launch {
            // If the application object is not a CircleApp, the coroutine ends with no alias set
            // and no upload.
            val app = context.applicationContext as? CircleApp ?: return@launch
            // A lookup that throws counts the same as not being logged in.
            val userId = try {
                app.container.currentUserId()
            } catch (_: Throwable) { null }

            // setAlias gets no callback and the Boolean from uploadRegistrationId is ignored, so
            // failures here show only in JpushManager's logs.
            if (userId != null) {
                Log.i(TAG, "onRegister → 自动上报 userId=$userId regId=$registrationId")
                // 1. 用 userId 作为 JPush alias
                JpushManager.setAlias(context, userId.toString())
                // 2. 上报 regId 给服务端
                JpushManager.uploadRegistrationId(app.container)
            } else {
                Log.w(TAG, "onRegister: userId 为空(未登录),稍后登录时会补上")
            }
        }
    }
}
