/*
 * End-to-end tests of the home tab. They check bills grouped by day with day and month figures,
 * search by note, and the logged-out prompt. Bills are posted through container.api before the app
 * launches, and the screen is then checked by exact text.
 */
package com.talnozo.circleaccount.home

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.talnozo.circleaccount.data.remote.AccountDto
import com.talnozo.circleaccount.data.remote.TransactionCreateRequest
import com.talnozo.circleaccount.testing.appRule
import com.talnozo.circleaccount.testing.container
import com.talnozo.circleaccount.testing.launchMain
import com.talnozo.circleaccount.testing.registerAndLogin
import com.talnozo.circleaccount.testing.resetAppState
import com.talnozo.circleaccount.testing.waitForText
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import java.util.Calendar

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h1200dp")
class HomeTabTest {
    @get:Rule
    val rule = appRule()

    /**
     * Calendar months start at 0, so 1 is added to match labels such as "5月3日".
     */
    private val month = Calendar.getInstance().get(Calendar.MONTH) + 1

    /** Noon of this month's given day, in seconds. */
    private fun day(d: Int) = Calendar.getInstance().apply {
        set(Calendar.DAY_OF_MONTH, d); set(Calendar.HOUR_OF_DAY, 12)
    }.timeInMillis / 1000

    /**
     * The default account id is 0, so bills that pass no account are not tied to a seeded one.
     */
    private fun addBill(type: String, amount: Double, note: String, date: Long = day(2), accountId: Int = 0) =
        runBlocking { container.api.addTransaction(TransactionCreateRequest(type = type, amount = amount, note = note, date = date, accountId = accountId)) }

    @Test
    fun loggedInUserSeesBillsByDayAndMonthFigures() {
        resetAppState()
        registerAndLogin()
        // The account starts at 500.0.
        val acc = runBlocking { container.api.addAccount(AccountDto(name = "钱包", balance = 500.0)).data!!.id }
        addBill("expense", 12.5, "地铁通勤", day(2), acc)
        addBill("expense", 30.0, "牛肉面", day(3), acc)
        addBill("income", 100.0, "稿费", day(3), acc)
        launchMain()
        rule.waitForText("牛肉面")
        // Day headers are the label nodes that, unlike bill cards, take no click.
        rule.onNode(hasText("${month}月3日") and !hasClickAction()).assertExists()
        rule.onNode(hasText("${month}月2日") and !hasClickAction()).assertExists()
        rule.onNodeWithText("收入 ¥100.00").assertExists()
        rule.onNodeWithText("支出 ¥30.00").assertExists()
        rule.onNodeWithText("支出 ¥12.50").assertExists()
        rule.onNodeWithText("${month}月净资产").assertExists()
        // Worked case: net assets 500 − 12.5 − 30 + 100 = 557.50; month income 100.00; month
        // expense 12.5 + 30 = 42.50.
        rule.onNodeWithText("¥557.50").assertExists()
        rule.onNodeWithText("¥100.00").assertExists()
        rule.onNodeWithText("¥42.50").assertExists()
    }

    @Test
    fun searchListsBillsWhoseNoteMatches() {
        resetAppState()
        registerAndLogin()
        addBill("expense", 45.0, "周末看电影")
        launchMain()
        rule.waitForText("周末看电影")
        // The note already shows in the home list. A match must add exactly one more node, the
        // search result row.
        val before = rule.onAllNodesWithText("周末看电影", substring = true).fetchSemanticsNodes().size
        rule.onNodeWithContentDescription("搜索").performClick()
        rule.onNode(hasSetTextAction()).performTextInput("电影")
        rule.waitForText("找到 1 条账单")
        assertEquals(before + 1, rule.onAllNodesWithText("周末看电影", substring = true).fetchSemanticsNodes().size)
        rule.onNode(hasSetTextAction()).performTextReplacement("火锅")
        rule.waitForText("没有找到相关账单")
        rule.onNodeWithContentDescription("返回").performClick()
        // Leaving search removes its text field, and the wait checks that no field is left.
        rule.waitUntil { rule.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun loggedOutUserSeesLoginPrompt() {
        resetAppState()
        launchMain()
        rule.waitForText("登录后查看你的资产和账单")
        rule.onNodeWithText("登录 / 注册").assertExists()
    }
}
