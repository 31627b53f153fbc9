/*
 * End-to-end and unit tests of the 我的 tab. They cover registration and login through the code the
 * page shows, profile edits and an avatar picked through the activity result, the dark mode
 * switch, the about and legal pages, logout and account deletion. They also test extractPhone and
 * updateNickname directly. Tests must call start before any helper that uses scenario. Checks read
 * the stored user, token, dark mode and the "alias" preference through container to confirm what
 * the UI did.
 */
package com.talnozo.circleaccount.mine

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.core.view.WindowCompat
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.talnozo.circleaccount.BuildConfig
import com.talnozo.circleaccount.MainActivity
import com.talnozo.circleaccount.data.remote.TransactionCreateRequest
import com.talnozo.circleaccount.data.remote.UserDto
import com.talnozo.circleaccount.testing.appRule
import com.talnozo.circleaccount.testing.container
import com.talnozo.circleaccount.testing.launchMain
import com.talnozo.circleaccount.testing.newPhone
import com.talnozo.circleaccount.testing.registerAndLogin
import com.talnozo.circleaccount.testing.resetAppState
import com.talnozo.circleaccount.testing.waitForText
import com.talnozo.circleaccount.ui.mine.extractPhone
import com.talnozo.circleaccount.ui.mine.updateNickname
import com.talnozo.circleaccount.ui.theme.DarkAppColors
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(AndroidJUnit4::class)
class MineTabTest {
    @get:Rule
    val rule = appRule()
    /**
     * launchMain assigns scenario in start. back and webViewUrl fail if a test has not called
     * start first.
     */
    private lateinit var scenario: ActivityScenario<MainActivity>

    private fun tap(text: String) = rule.onNodeWithText(text).performClick()
    /** A row of a scrolling page, brought into view first. */
    private fun row(text: String) = rule.onNodeWithText(text).performScrollTo().performClick()
    /**
     * Back goes through the activity's back dispatcher, like a system back press.
     */
    private fun back() = scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
    private fun until(check: () -> Boolean) = rule.waitUntil(10_000, check)
    /**
     * Reads the "alias" entry of the preferences named jpush_standin. Tests expect it to hold the
     * user id while logged in and to be null after logout or account deletion.
     */
    private fun alias() = container.appContext.getSharedPreferences("jpush_standin", Context.MODE_PRIVATE).getString("alias", null)

    private fun start() {
        scenario = launchMain()
        rule.waitForText("首页", 15_000)
        rule.onNodeWithText("我的").performClick()
    }

    /**
     * From the Mine header's login prompt: phone, the code the page shows, then 登录. With [typo],
     * the code goes to that number first, and the user changes it to [phone] on the code step.
     */
    private fun logIn(phone: String, typo: String? = null) {
        tap("点击登录")
        rule.onNodeWithText("🔐 审核员登录").assertDoesNotExist()
        // With typo, the first code request goes to the wrong number.
        rule.onNode(hasSetTextAction()).performTextInput(typo ?: phone)
        tap("获取验证码")
        if (typo != null) {
            rule.waitForText("修改手机号")
            tap("修改手机号")
            rule.onNode(hasSetTextAction()).performTextReplacement(phone)
            tap("获取验证码")
            // The masked number keeps the first 3 and last 4 digits. For example, 13912345678
            // shows as "已发送至 139****5678".
            rule.waitForText("已发送至 ${phone.take(3)}****${phone.takeLast(4)}")
        }
        rule.waitForText("开发验证码:")
        val hint = rule.onAllNodesWithText("开发验证码:", substring = true).fetchSemanticsNodes().single()
        // The code is the digits after the label in the page's hint. single() fails if the hint is
        // missing or shows more than once.
        val code = Regex("开发验证码:(\\d+)").find(hint.config[SemanticsProperties.Text].first().text)!!.groupValues[1]
        rule.onNode(hasSetTextAction()).performTextInput(code)
        tap("登录")
    }

    private fun webViewUrl(): String? {
        var url: String? = null
        fun find(v: View) {
            // Searches the whole view tree. If more than one WebView exists, the last one visited
            // sets url.
            if (v is WebView) url = shadowOf(v).lastLoadedUrl
            if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i))
        }
        scenario.onActivity { find(it.window.decorView) }
        return url
    }

    @Test
    fun newUserRegistersFromMineRenamesAndSetsAvatar() {
        resetAppState()
        start()
        logIn(newPhone())
        rule.waitForText("完善昵称完成注册")
        rule.onNode(hasSetTextAction()).performTextInput("小圈")
        tap("注册并登录")
        rule.waitForText("记账天数")
        rule.onNodeWithText("小圈").assertExists()
        val id = container.currentUserId()!!
        // After registration the stored alias equals the new user's id as text.
        assertEquals(id.toString(), alias())

        tap("小圈")
        rule.waitForText("个人资料")
        tap("昵称")
        rule.onNode(hasSetTextAction()).performTextReplacement("圈圈")
        tap("保存")
        rule.waitForText("圈圈")
        // The stored user JSON must pick up the new name, and the id must stay the same, so the
        // edit changes only the nickname.
        until { runBlocking { container.userFlow.first() }!!.contains("圈圈") }
        assertEquals(id, container.currentUserId())
        assertEquals("圈圈", runBlocking { container.api.profile().data!!.nickname })

        tap("头像")
        val image = File("target/avatar-test.png").apply { writeBytes(byteArrayOf(-119, 80, 78, 71, 1, 2, 3)) }
        // The avatar tap started a picker activity for a result. The test answers it with
        // RESULT_OK and the test file's URI, as a real picker would return a chosen image.
        scenario.onActivity {
            val shadow = shadowOf(it)
            shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
        }
        until { runBlocking { container.userFlow.first() }!!.contains("/files/") }
        // The avatar the server returns lies under API_BASE_URL + "files/", so the upload went to
        // the server and did not stay a local path.
        assertTrue(runBlocking { container.api.profile().data!!.avatar }!!.startsWith(BuildConfig.API_BASE_URL + "files/"))
    }

    @Test
    fun headerFiguresDarkModeAboutAndLegalDocuments() {
        resetAppState()
        registerAndLogin("账本君")
        runBlocking { container.api.addTransaction(TransactionCreateRequest(type = "expense", amount = 12.5)) }
        start()
        rule.waitForText("账本君")
        until { rule.onAllNodesWithText("记账笔数").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("--").assertExists()
        // Exactly two text nodes read "1" in the unmerged tree, after one seeded bill.
        assertEquals(2, rule.onAllNodesWithText("1", useUnmergedTree = true).fetchSemanticsNodes().size)

        row("深色模式")
        rule.onNode(isToggleable()).performClick()
        // Waits for the stored dark mode flag to turn true before the window's status bar is
        // checked.
        until { runBlocking { container.darkModeFlow.first() } }
        rule.waitForIdle()
        scenario.onActivity {
            assertEquals(DarkAppColors.bgPrimary.toArgb(), it.window.statusBarColor)
            // The dark theme paints the status bar with DarkAppColors.bgPrimary and turns off
            // light status bar icons.
            assertFalse(WindowCompat.getInsetsController(it.window, it.window.decorView).isAppearanceLightStatusBars)
        }
        rule.onNode(isToggleable()).performClick()
        until { !runBlocking { container.darkModeFlow.first() } }
        back()
        // After switching dark mode back off and returning, the page shows 已关闭.
        rule.waitForText("已关闭")

        row("关于圈记账")
        rule.waitForText("版本 1.0 (3)")
        row("用户服务协议")
        // Both legal pages load URLs built from LEGAL_BASE_URL.
        until { webViewUrl() == BuildConfig.LEGAL_BASE_URL + "legal-html/agreement" }
        back()
        row("隐私政策")
        until { webViewUrl() == BuildConfig.LEGAL_BASE_URL + "legal-html/privacy" }
        back()
        row("推送诊断")
        rule.waitForText("极光推送调试")
        tap("返回")
        rule.waitForText("版本 1.0 (3)")
        back()
        rule.waitForText("记账笔数")
    }

    @Test
    fun logoutLoginAgainAndDeleteAccount() {
        resetAppState()
        val phone = registerAndLogin("回头客")
        start()
        tap("回头客")
        row("退出登录")
        rule.waitForText("点击登录")
        // Logging out clears both the alias and the stored token.
        assertNull(alias())
        assertNull(runBlocking { container.tokenFlow.first() })

        // Logging in again first sends the code to a fresh number, then corrects it to the
        // registered phone. This exercises the 修改手机号 path.
        logIn(phone, typo = newPhone())
        rule.waitForText("回头客")
        tap("回头客")
        row("注销账号")
        tap("确定")
        rule.waitForText("点击登录")
        // The confirmation toast says the account is in a 48-hour deletion grace period that a new
        // login can undo. The user is logged out and the alias is cleared.
        assertEquals("账号已进入 48 小时注销宽限期;期内重新登录可撤销", ShadowToast.getTextOfLatestToast())
        assertNull(alias())
    }

    @Test
    fun rulesExtractPhoneAndRenameKeepsStoredUser() {
        // extractPhone returns the phone field. It gives null when phone is JSON null or absent,
        // and it throws on text that is not JSON.
        assertEquals("13912345678", extractPhone("""{"id":3,"nickname":"a","phone":"13912345678"}"""))
        assertNull(extractPhone("""{"nickname":"a","phone":null}"""))
        assertNull(extractPhone("""{"id":3,"nickname":"a"}"""))
        assertTrue(runCatching { extractPhone("not json") }.isFailure)

        resetAppState()
        registerAndLogin("旧名")
        val stored = runBlocking { container.userFlow.first() }!!
        val json = mutableStateOf<String?>(stored)
        runBlocking { updateNickname(container, "新名", json) }
        val user = { s: String -> Json.decodeFromString(UserDto.serializer(), s) }
        // Decoding both sides as UserDto shows that updateNickname changed only nickname in the
        // stored JSON and kept every other field.
        assertEquals(user(stored).copy(nickname = "新名"), user(json.value!!))
    }
}
