/*
 * Wraps the JPush SDK in a singleton that initializes it once, gets the device registration ID,
 * binds an alias and reports the ID to the backend. The registration ID is held in one volatile
 * cache, which getRegistrationId, awaitRegistrationId, onRegistrationIdReceived and clearCache all
 * read or write. Once a non-blank ID is cached, the lookup methods return it without asking the
 * SDK again. Each SDK call sits in a try block, so a thrown error is logged and becomes a null,
 * false, -1 or plain return instead of propagating.
 */
package com.talnozo.circleaccount.push

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import cn.jpush.android.api.JPushInterface
import cn.jpush.android.api.TagAliasCallback
import cn.jpush.android.data.JPushConfig
import com.talnozo.circleaccount.R
import com.talnozo.circleaccount.data.local.AppContainer
import com.talnozo.circleaccount.data.remote.PushRegisterRequest
import kotlinx.coroutines.delay

/**
 * JPush 工具类。
 *
 * 所有操作都有异常兜底，不会因为配置缺失导致 app 崩溃。
 */
object JpushManager {

    private const val TAG = "JpushManager"

    /** 最终生效的 AppKey（来自 R.string） */
    @Volatile
    var actualAppKey: String? = null
        private set

    /**
     * Holds the last non-blank registration ID. It is volatile so that a value written on one
     * thread is seen by coroutines polling in awaitRegistrationId.
     */
    @Volatile
    private var cachedRegId: String? = null

    /**
     * Set to true only after every step of init, including resumePush, finishes without throwing.
     * A failed init leaves it false, so a later init call tries again.
     */
    @Volatile
    var isInitialized: Boolean = false
        private set

    /** 初始化 JPush SDK，重复调用会直接跳过 */
    fun init(application: Context) {
        if (isInitialized) {
            Log.i(TAG, "JPush already initialized, skip")
            return
        }
        try {
            JPushInterface.setDebugMode(false)
            // The key comes from a string resource, and only its first eight characters and its
            // length are logged, never the full value.
            val appKey = application.getString(R.string.jpush_appkey_value)
            actualAppKey = appKey
            Log.i(TAG, "JPush AppKey(从 R.string)=${appKey.take(8)}... (长度 ${appKey.length})")
            val config = JPushConfig()
            config.setjAppKey(appKey)  // 显式设置 AppKey
            JPushInterface.init(application, config)
            Log.i(TAG, "JPush init done. AppKey=${appKey.take(8)}...")
            JPushInterface.resumePush(application)
            isInitialized = true
        } catch (e: Throwable) {
            // crash 兜底
            Log.e(TAG, "JPush init failed: ${e.message}", e)
        }
    }

    /**
     * 单独只设置 setDebugMode(不调用 init)。
     */
    fun setDebugModeOnly() {
        try {
            JPushInterface.setDebugMode(false)
        } catch (e: Throwable) {
            Log.e(TAG, "JPush setDebugMode failed: ${e.message}", e)
        }
    }

    /**
     * Android 13+ 显式请求通知权限。
     * 必须在 Activity 上下文中调用。
     */
    fun requestNotificationPermission(activity: Activity, requestCode: Int = 9001) {
        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU), so on lower
        // levels nothing is requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            try {
                val granted = activity.checkSelfPermission(
                    "android.permission.POST_NOTIFICATIONS"
                ) == PackageManager.PERMISSION_GRANTED
                // Asks only when the permission is not yet granted. The answer arrives in the
                // activity's onRequestPermissionsResult under requestCode, which is 9001 by
                // default.
                if (!granted) {
                    activity.requestPermissions(
                        arrayOf("android.permission.POST_NOTIFICATIONS"),
                        requestCode
                    )
                }
            } catch (e: Throwable) {
                Log.e(TAG, "requestNotificationPermission failed: ${e.message}", e)
            }
        }
    }

    /**
     * 获取设备 registrationId（优先读缓存，拿到非空值时写入缓存）。
     * 失败返回 null。
     */
    fun getRegistrationId(ctx: Context): String? {
        // A cached value skips the SDK call, so after clearCache the next call queries JPush
        // again.
        cachedRegId?.let { return it }
        return try {
            val id = JPushInterface.getRegistrationID(ctx)
            // A blank ID is still returned to the caller but is not cached, so the next call asks
            // the SDK again, and uploadRegistrationId treats it as missing.
            if (!id.isNullOrBlank()) {
                cachedRegId = id
            }
            id
        } catch (e: Throwable) {
            Log.e(TAG, "getRegistrationID failed: ${e.message}", e)
            null
        }
    }

    /**
     * 给缓存写入 regId(供其他流程(如 onRegister 回调)直接写入)
     */
    fun onRegistrationIdReceived(regId: String) {
        // Ignores blank IDs and repeats of the cached value, so only a changed ID is stored and
        // logged.
        if (regId.isNotBlank() && regId != cachedRegId) {
            cachedRegId = regId
            Log.i(TAG, "registrationId cached (from onRegister): $regId")
        }
    }

    /**
     * 等待 registrationId 拿到(最多等 maxWaitMs 毫秒)。
     * 同时调用 resumePush() 提示 SDK 重新连接。
     * 失败返回 null。
     */
    suspend fun awaitRegistrationId(ctx: Context, maxWaitMs: Long = 30_000L): String? {
        getRegistrationId(ctx)?.let { return it }
        val deadline = System.currentTimeMillis() + maxWaitMs
        // With the default 30_000 ms this runs about 30 rounds, each doing resumePush, a
        // one-second delay, a cache check and an SDK query. The cache check lets an ID delivered
        // through onRegistrationIdReceived end the wait early. A maxWaitMs of zero or less skips
        // the loop and returns null, unless the first lookup above already found an ID.
        while (System.currentTimeMillis() < deadline) {
            // 提示 SDK 重连
            try {
                JPushInterface.resumePush(ctx)
            } catch (_: Throwable) {}
            // delay suspends the coroutine rather than blocking the thread, and cancelling the
            // caller ends the wait here.
            delay(1000)
            cachedRegId?.let { return it }
            val id = try {
                JPushInterface.getRegistrationID(ctx)
            } catch (_: Throwable) { null }
            if (!id.isNullOrBlank()) {
                cachedRegId = id
                return id
            }
            Log.i(TAG, "awaitRegistrationId 等待中... 剩余 ${(deadline - System.currentTimeMillis()) / 1000}s")
        }
        Log.w(TAG, "awaitRegistrationId 超时(等待 ${maxWaitMs}ms)")
        return null
    }

    /** 设置别名，结果通过 onResult 回调（失败时 code 为 -1） */
    fun setAlias(ctx: Context, alias: String, onResult: ((code: Int, alias: String?) -> Unit)? = null) {
        // An SDK error reaches onResult at once as code -1. A call that is accepted reports later
        // through gotResult with the SDK's own code.
        try {
            JPushInterface.setAlias(ctx, alias, object : TagAliasCallback {
                override fun gotResult(responseCode: Int, alias: String, tags: MutableSet<String>?) {
                    Log.i(TAG, "setAlias gotResult: code=$responseCode alias=$alias tags=$tags")
                    onResult?.invoke(responseCode, alias)
                }
            })
        } catch (e: Throwable) {
            Log.e(TAG, "setAlias failed: ${e.message}", e)
            onResult?.invoke(-1, alias)
        }
    }

    /** 清除别名 */
    fun deleteAlias(ctx: Context) {
        try {
            JPushInterface.deleteAlias(ctx, 1)
            Log.i(TAG, "deleteAlias submitted")
        } catch (e: Throwable) {
            Log.e(TAG, "deleteAlias failed: ${e.message}", e)
        }
    }

    /** 清除缓存 */
    fun clearCache() {
        // Only the registration ID cache is cleared. actualAppKey and isInitialized keep their
        // values.
        cachedRegId = null
    }

    /**
     * 上传 registrationId 到服务端
     */
    suspend fun uploadRegistrationId(
        container: AppContainer
    ): Boolean {
        val ctx = container.appContext
        // Uses the cached or freshly queried ID, with null turned into an empty string. A blank
        // result returns false without any network call.
        val regId = getRegistrationId(ctx).orEmpty()
        if (regId.isBlank()) {
            Log.w(TAG, "registrationId empty, skip upload")
            return false
        }
        val appVer = try {
            // A missing versionName or a failed package lookup sends an empty appVersion instead
            // of aborting the upload.
            ctx.packageManager.getPackageInfo(ctx.packageName, 0).versionName ?: ""
        } catch (_: Throwable) { "" }

        return try {
            val resp = container.api.registerPush(
                PushRegisterRequest(
                    registrationId = regId,
                    platform = "android",
                    appVersion = appVer,
                    deviceModel = "${Build.MANUFACTURER} ${Build.MODEL}"
                )
            )
            Log.i(TAG, "uploadRegistrationId → code=${resp.code} msg=${resp.msg}")
            // Success means the response code is exactly 0. Any other code, or a thrown error,
            // yields false.
            resp.code == 0
        } catch (e: Throwable) {
            Log.e(TAG, "uploadRegistrationId failed: ${e.message}", e)
            false
        }
    }
}
