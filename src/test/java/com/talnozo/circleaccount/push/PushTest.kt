/*
 * Checks the push wiring around consent, login and notifications. The first test follows the app
 * from the agreement screen. Push starts only after consent, login binds the user id as alias and
 * the registration id on the server, the diagnostics page shows that id, and logout clears the
 * alias. The second test feeds an opened notification straight to JpushMessageReceiver and follows
 * the Intent it starts into MainActivity. alias reads the alias kept in SharedPreferences, and
 * serverRegistrationIds asks the server directly rather than through the app's client.
 */
package com.talnozo.circleaccount.push

import android.app.Application
import android.content.Context
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import cn.jpush.android.api.JPushInterface
import cn.jpush.android.api.NotificationMessage
import com.talnozo.circleaccount.BuildConfig
import com.talnozo.circleaccount.CircleApp
import com.talnozo.circleaccount.MainActivity
import com.talnozo.circleaccount.R
import com.talnozo.circleaccount.testing.appRule
import com.talnozo.circleaccount.testing.container
import com.talnozo.circleaccount.testing.launchMain
import com.talnozo.circleaccount.testing.registerAndLogin
import com.talnozo.circleaccount.testing.resetAppState
import com.talnozo.circleaccount.testing.waitForText
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.net.HttpURLConnection
import java.net.URL

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "h800dp")
class PushTest {
    @get:Rule
    val rule = appRule()

    /**
     * Read on each use, as every test runs with its own Application.
     */
    private val app get() = ApplicationProvider.getApplicationContext<CircleApp>()

    private fun alias() = app.getSharedPreferences("jpush_standin", Context.MODE_PRIVATE).getString("alias", null)

    /** Registration ids the server replacement holds for the logged-in user. */
    private fun serverRegistrationIds(): List<String> {
        // A plain GET with the current user's bearer token. getInputStream throws on an error
        // status, which fails the test.
        val conn = URL(BuildConfig.API_BASE_URL + "push/devices").openConnection() as HttpURLConnection
        conn.setRequestProperty("Authorization", "Bearer " + container.currentToken())
        val list = JSONObject(conn.inputStream.bufferedReader().readText()).getJSONArray("data")
        // Collects registration_id from each element of the data array.
        return (0 until list.length()).map { list.getJSONObject(it).getString("registration_id") }
    }

    @Test
    fun consentStartsPushThenLoginBindsAndLogoutUnbinds() {
        // The agreement stays unaccepted so that the consent screen comes first.
        resetAppState(acceptLegal = false)
        launchMain()
        rule.waitForText("同意并继续")
        // Push must not start before consent.
        assertFalse(JpushManager.isInitialized)
        rule.onNodeWithText("《用户服务协议》", substring = true).performClick()
        rule.onNodeWithText("《隐私政策》", substring = true).performClick()
        rule.onNodeWithText("同意并继续").performClick()
        rule.waitForText("首页")
        assertTrue(JpushManager.isInitialized)
        val regId = JPushInterface.getRegistrationID(app)
        registerAndLogin()
        val userId = container.currentUserId().toString()
        // Binding happens asynchronously after login, so both the alias and the server's list are
        // polled.
        rule.waitUntil(10_000) { alias() == userId && regId in serverRegistrationIds() }

        // The diagnostics page (我的 → 关于 → 推送诊断) shows the same registration id.
        rule.onNodeWithText("我的").performClick()
        rule.onNodeWithText("关于圈记账").performScrollTo().performClick()
        rule.onNodeWithText("推送诊断").performScrollTo().performClick()
        rule.waitForText("registrationId = $regId")
        // The diagnostics also show the manifest's app key, which must match the string resource.
        rule.waitForText("(meta-data JPUSH_APPKEY): " + app.getString(R.string.jpush_appkey_value))

        // Logging out through the Application clears the stored alias at once.
        app.onUserLoggedOut()
        assertNull(alias())
    }

    @Test
    fun openedNotificationStartsMainActivityWithItsExtras() {
        resetAppState(acceptLegal = false)
        // Calls the receiver the way the push library does when a notification is tapped.
        JpushMessageReceiver().onNotifyMessageOpened(app, NotificationMessage().apply {
            notificationTitle = "预算提醒"
            notificationContent = "本月餐饮预算已用完"
            notificationExtras = """{"rkey":"budget"}"""
        })
        // Each key of the JSON extras becomes a string extra, and the title goes in _title.
        val started = shadowOf(app as Application).nextStartedActivity
        assertEquals(MainActivity::class.java.name, started.component?.className)
        assertEquals("budget", started.getStringExtra("rkey"))
        assertEquals("预算提醒", started.getStringExtra("_title"))
        // MainActivity takes the cached extras once and clears them.
        launchMain(started)
        // The agreement was left unaccepted, so the consent screen shows.
        rule.waitForText("同意并继续")
        assertNull(JpushMessageReceiver.pendingExtras)
    }
}
