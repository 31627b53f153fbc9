package com.talnozo.circleaccount

import android.app.Application
import com.talnozo.circleaccount.data.local.AppContainer
import com.talnozo.circleaccount.data.remote.RetrofitClient
import com.talnozo.circleaccount.push.JpushManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class CircleApp : Application() {
    lateinit var container: AppContainer
        private set

    /**
     * SupervisorJob keeps one failed launch from cancelling the scope, so later login jobs still
     * run; the IO dispatcher keeps these calls off the main thread.
     */
    private val appScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun onCreate() {
        super.onCreate()
        // Must be assigned before the token lambda or any launched job reads it, since reading a
        // lateinit property earlier throws.
        container = AppContainer(this)

        // Supplies the current access token to RetrofitClient
        RetrofitClient.installTokenStore { container.currentToken() }

        JpushManager.setDebugModeOnly()
        // Re-bind the alias of an already logged-in user; failures are ignored
        appScope.launch {
            try {
                val uid = container.currentUserId()
                if (uid != null) {
                    JpushManager.setAlias(container.appContext, uid.toString())
                    JpushManager.uploadRegistrationId(container)
                }
            } catch (e: Throwable) {
            }
        }
    }

    /** Binds the JPush alias and uploads the registration id after login. */
    fun onUserLoggedIn(userId: Int) {
        appScope.launch {
            // Each JPush call is attempted independently; failures are ignored.
            try {
                JpushManager.setAlias(container.appContext, userId.toString())
            } catch (e: Throwable) {
            }
            try {
                JpushManager.uploadRegistrationId(container)
            } catch (e: Throwable) {
            }
        }
    }

    /** Clear JPush bindings on logout. */
    fun onUserLoggedOut() {
        try {
            // A failed alias delete is swallowed so the cache is still cleared.
            JpushManager.deleteAlias(container.appContext)
        } catch (e: Throwable) {
        }
        JpushManager.clearCache()
    }
}
