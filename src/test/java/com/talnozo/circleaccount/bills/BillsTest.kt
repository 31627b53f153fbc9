/*
 * End-to-end tests of the 账单 tab. They check month totals and type filters, choosing another
 * month, and edit, copy and delete from the detail page. They also cover a delete the server
 * refuses, a month larger than one page, and the logged-out prompt. seedBills posts fixed bills
 * through container.api for the current and previous month, and the tests then judge the screen by
 * exact counts of text nodes through waitExact.
 */
package com.talnozo.circleaccount.bills

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.talnozo.circleaccount.data.remote.AccountDto
import com.talnozo.circleaccount.data.remote.TransactionCreateRequest
import com.talnozo.circleaccount.testing.appRule
import com.talnozo.circleaccount.testing.container
import com.talnozo.circleaccount.testing.launchMain
import com.talnozo.circleaccount.testing.offline
import com.talnozo.circleaccount.testing.refusedRequests
import com.talnozo.circleaccount.testing.registerAndLogin
import com.talnozo.circleaccount.testing.resetAppState
import com.talnozo.circleaccount.testing.waitForText
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import java.util.Calendar

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h1200dp")
class BillsTest {
    @get:Rule
    val rule = appRule()

    private val now = Calendar.getInstance()
    /**
     * prev is moved to day 1 before going back a month, and it works on a clone, so now is left
     * unchanged. In January it lands in December of the year before, which is why pickPrevMonth
     * checks the year.
     */
    private val prev = (now.clone() as Calendar).apply { set(Calendar.DAY_OF_MONTH, 1); add(Calendar.MONTH, -1) }

    /** Seconds at noon on day [day] of the month of [cal]. */
    private fun secs(cal: Calendar, day: Int) =
        (cal.clone() as Calendar).apply { set(Calendar.DAY_OF_MONTH, day); set(Calendar.HOUR_OF_DAY, 12) }.timeInMillis / 1000

    /** This month: 午饭 25.5 (expense), 工资到账 1000 (income), 转存 200 (transfer); last month: 上月超市 88. */
    private fun seedBills(): List<Int> = runBlocking {
        val api = container.api
        val cash = api.addAccount(AccountDto(name = "现金")).data!!.id
        val bank = api.addAccount(AccountDto(name = "银行卡")).data!!.id
        val cats = api.categories("all").data!!
        // first throws if the server's category list has no entry with this name, so the seeds
        // depend on 餐饮, 工资 and 购物 existing.
        fun cat(name: String) = cats.first { it.name == name }.id
        suspend fun add(type: String, cid: Int, amount: Double, note: String, date: Long, to: Int = 0) =
            api.addTransaction(TransactionCreateRequest(type, cid, amount, note, date, "", cash, to)).data!!.id
        listOf(
            add("expense", cat("餐饮"), 25.5, "午饭", secs(now, 1)),
            add("income", cat("工资"), 1000.0, "工资到账", secs(now, 1)),
            add("transfer", 0, 200.0, "转存", secs(now, 1), bank),
            add("expense", cat("购物"), 88.0, "上月超市", secs(prev, 15)),
        )
    }

    private fun waitExact(text: String, count: Int = 1) =
        rule.waitUntil(10_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().size == count }

    private fun openBills() {
        launchMain()
        rule.waitForText("首页", 15_000)
        rule.onNodeWithText("账单").performClick()
    }

    private fun pickPrevMonth() {
        // The picker opens from the current month label, for example "5月 ▾".
        rule.onNodeWithText("${now.get(Calendar.MONTH) + 1}月 ▾").performClick()
        // ‹ steps the picker back a year only when prev lies in the previous year, as in January.
        if (prev.get(Calendar.YEAR) != now.get(Calendar.YEAR)) rule.onNodeWithText("‹").performClick()
        rule.onNodeWithText("${prev.get(Calendar.MONTH) + 1}月").performClick()
        rule.onNodeWithText("确定").performClick()
    }

    @Test
    fun monthsFiltersAndEditCopyDelete() {
        resetAppState(); registerAndLogin(); seedBills()
        openBills()
        rule.waitForText("午饭")
        // The transfer counts as neither income nor expense.
        waitExact("¥1,000.00"); waitExact("¥25.50"); waitExact("¥974.50")
        // onFirst is needed because 支出 also appears elsewhere on the page. The filter is the first
        // match.
        rule.onAllNodesWithText("支出").onFirst().performClick()
        waitExact("现金 · 工资到账", 0); rule.waitForText("午饭")
        rule.onAllNodesWithText("收入").onFirst().performClick()
        rule.waitForText("工资到账"); waitExact("现金 · 午饭", 0)
        rule.onAllNodesWithText("转账").onFirst().performClick()
        // Under the transfer filter, three nodes must read ¥0.00, because a transfer adds to
        // neither income nor expense.
        rule.waitForText("转存"); waitExact("¥0.00", 3)
        rule.onNodeWithText("全部").performClick()

        pickPrevMonth()
        // Last month shows only 上月超市, with 88 as its expense.
        rule.waitForText("上月超市"); waitExact("现金 · 午饭", 0); waitExact("¥88.00")

        rule.onNodeWithText("上月超市", substring = true).performClick()
        rule.waitForText("账单详情")
        rule.onNodeWithText("编辑").performClick()
        rule.waitForText("保存修改")
        // The edit form fills its fields asynchronously, so the test waits for the field that
        // holds 88 before replacing it.
        rule.waitUntil(10_000) { rule.onAllNodes(hasSetTextAction() and hasText("88", substring = true)).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(hasSetTextAction() and hasText("88", substring = true)).performTextReplacement("99")
        rule.onNodeWithText("保存修改").performClick()
        rule.waitForText("上月超市"); waitExact("¥99.00")

        rule.onNodeWithText("上月超市", substring = true).performClick()
        rule.onNodeWithText("复制账单").performClick()
        rule.waitForText("已复制")
        // The network drops while the list reloads: the app goes on, and loads once it is back.
        offline {
            val before = refusedRequests.get()
            rule.onNodeWithText("好的").performClick()
            // Waits until at least two more requests have been refused after 好的, which proves the
            // reload ran into the dropped network.
            rule.waitUntil(10_000) { rule.waitForIdle(); refusedRequests.get() >= before + 2 }
        }
        rule.onAllNodesWithText("支出").onFirst().performClick()
        // Once back online, the filter tap reloads the list: the original and its copy at 99 each
        // make 2 rows and 99 × 2 = ¥198.00.
        waitExact("现金 · 上月超市", 2); waitExact("¥198.00")

        rule.onAllNodesWithText("上月超市", substring = true).onFirst().performClick()
        rule.onNodeWithText("删除账单").performClick()
        rule.waitForText("删除后无法恢复,确定要继续吗?")
        rule.onNodeWithText("删除").performClick()
        rule.waitForText("已删除")
        rule.onNodeWithText("好的").performClick()
        // One row and ¥99.00 remain after deleting one of the two copies.
        waitExact("现金 · 上月超市", 1); waitExact("¥99.00")
    }

    @Test
    fun failedDeleteIsReportedAndKeepsThePage() {
        resetAppState(); registerAndLogin()
        val id = seedBills().first()
        openBills()
        rule.waitForText("午饭")
        rule.onNodeWithText("午饭", substring = true).performClick()
        // Gone on the server already: the reply carries code != 0.
        runBlocking { assertTrue(container.api.deleteTransaction(id).code == 0) }
        rule.onNodeWithText("删除账单").performClick()
        rule.onNodeWithText("删除").performClick()
        rule.waitForText("账单不存在")
        // A failed delete must not show the success text. After the message is dismissed, the
        // detail page is still shown.
        waitExact("已删除", 0)
        rule.onNodeWithText("好的").performClick()
        rule.waitForText("账单详情")
    }

    @Test
    fun monthOfMoreThanOnePageIsListedAndSummedWhole() {
        resetAppState(); registerAndLogin()
        // 101 bills of 1.0 each. A total that summed only a first page of results would fall short
        // of ¥101.00.
        runBlocking { repeat(101) { container.api.addTransaction(TransactionCreateRequest("expense", amount = 1.0, note = "小额$it")) } }
        openBills()
        waitExact("¥101.00")
    }

    @Test
    fun loggedOutSeesLoginPrompt() {
        resetAppState()
        openBills()
        // With no login, the tab shows a prompt in place of bills. Its button opens a screen that
        // has a 关闭 control.
        rule.waitForText("登录后查看你的账单")
        rule.onNodeWithText("登录 / 注册").performClick()
        rule.waitUntil(10_000) { rule.onAllNodesWithContentDescription("关闭").fetchSemanticsNodes().isNotEmpty() }
    }
}
