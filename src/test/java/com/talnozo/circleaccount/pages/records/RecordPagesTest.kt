/*
 * Drives the Mine record pages end to end through MainActivity against the server replacement.
 * Each test starts with open, which wipes stored state, registers a fresh user and navigates to
 * one page, so no test sees another's data and scenario is set before it is used. Steps are taps,
 * typing and dialog closes. Each check waits for screen text and, where the stored result matters,
 * reads the server back through container.api inside runBlocking. The rule resumes effects on
 * MainThread so that the app's toasts show and refused can read them through ShadowToast.
 */
package com.talnozo.circleaccount.pages.records

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.talnozo.circleaccount.MainActivity
import com.talnozo.circleaccount.data.remote.AccountDto
import com.talnozo.circleaccount.testing.MainThread
import com.talnozo.circleaccount.testing.appRule
import com.talnozo.circleaccount.testing.container
import com.talnozo.circleaccount.testing.launchMain
import com.talnozo.circleaccount.testing.offline
import com.talnozo.circleaccount.testing.registerAndLogin
import com.talnozo.circleaccount.testing.resetAppState
import com.talnozo.circleaccount.testing.tapDialogRow
import com.talnozo.circleaccount.testing.waitForText
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** The Mine pages for records, each run by a logged-in user: add two, change one, remove one. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "h1400dp")
class RecordPagesTest {
    /**
     * MainThread makes composition effects resume on the main looper; without it a failed save's
     * toast would not show and refused would time out.
     */
    @get:Rule
    val rule = appRule(MainThread)
    /**
     * Set by open. Only the reimbursement test reads it, to answer the photo picker; reading it
     * before open throws.
     */
    private lateinit var scenario: ActivityScenario<MainActivity>

    /**
     * Each call registers a new phone number, so the page holds none of an earlier user's data.
     * The first wait is longer because it also covers the app's start. ready is a text of the
     * opened page, e.g. 添加账户 on 我的账户.
     */
    private fun open(menu: String, ready: String) {
        resetAppState()
        registerAndLogin()
        scenario = launchMain()
        rule.waitForText("首页", 15_000)
        rule.onNodeWithText("我的").performClick()
        rule.waitForText(menu)
        rule.onNodeWithText(menu).performClick()
        rule.waitForText(ready)
    }

    private fun tap(text: String) = rule.onNodeWithText(text).performClick()
    /** Taps a dialog button and waits until the dialog has closed. */
    private fun close(button: String) {
        tap(button)
        // Waiting until no dialog is left means the save has finished before the next step looks
        // at the list.
        until { rule.onAllNodes(isDialog()).fetchSemanticsNodes().isEmpty() }
    }
    private fun type(label: String, value: String) = rule.onNodeWithText(label).performTextInput(value)
    /**
     * Limits a match to a dialog, for texts such as 借入 that also appear on the page behind it.
     */
    private fun inDialog(text: String) = rule.onNode(hasText(text) and hasAnyAncestor(isDialog()))
    /**
     * Finds a node matching m whose direct parent contains row as a substring, e.g. the 删除 icon
     * beside 钱包A rather than another row's.
     */
    private fun inRow(row: String, m: SemanticsMatcher): SemanticsNodeInteraction =
        rule.onNode(m and hasParent(hasText(row, substring = true)))
    /**
     * Counts every node containing text, so 0 means it is gone from rows and totals alike.
     */
    private fun count(text: String) = rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().size
    /**
     * Fails the test with a timeout if check is still false after 10 seconds.
     */
    private fun until(check: () -> Boolean) = rule.waitUntil(10_000, check)
    /** Taps [button]; the save fails with [toast] and the dialog titled [dialog] stays with its input. */
    private fun refused(button: String, toast: String, dialog: String) {
        tap(button)
        // waitForIdle lets pending recomposition and posted work run before each read of the
        // latest toast.
        until { rule.waitForIdle(); ShadowToast.getTextOfLatestToast() == toast }
        // The dialog still being there shows that the failed save did not close it.
        inDialog(dialog).assertExists()
    }

    @Test
    fun accountsKeepCreditNegativeAndTotalsFollow() {
        open("我的账户", "添加账户")
        tap("添加账户")
        type("账户名称", "钱包A")
        type("余额", "1000")
        close("确定")
        rule.waitForText("钱包A")
        tap("添加账户")
        // Choosing 信用卡 makes the amount field read 欠款, which is what is typed into next.
        tap("信用卡")
        type("账户名称", "卡B")
        type("欠款", "300")
        close("确定")
        // a credit account is stored as a debt whatever sign was typed, on add and on edit
        rule.waitForText("¥-300.00")
        // The total is 1000 − 300 = 700.
        rule.waitForText("¥700.00")
        tap("卡B")
        rule.onNodeWithText("欠款").performTextReplacement("500")
        close("确定")
        rule.waitForText("¥-500.00")
        // After the edit the total is 1000 − 500 = 500.
        rule.waitForText("¥500.00")
        inRow("钱包A", hasContentDescription("删除")).performClick()
        rule.waitForText("删除账户")
        close("删除")
        // With 钱包A deleted, both the card's row and a total read ¥-500.00.
        until { count("钱包A") == 0 && count("¥-500.00") == 2 }
        rule.onNodeWithText("¥0.00").assertExists()
    }

    @Test
    fun categoriesEditedReorderedAndShownInAddGrid() {
        // 餐饮 is one of the categories the new user starts with.
        open("分类管理", "餐饮")
        for (name in listOf("宠物", "奶茶")) {
            tap("添加分类")
            type("分类名称", name)
            close("确定")
            rule.waitForText(name)
        }
        tap("奶茶")
        // performTextReplacement swaps the whole field, so 奶茶 becomes 咖啡 and not 奶茶咖啡.
        rule.onNodeWithText("分类名称").performTextReplacement("咖啡")
        close("确定")
        rule.waitForText("咖啡")
        inRow("宠物", hasContentDescription("删除")).performClick()
        close("确定")
        // Both names must be gone: 宠物 was deleted and 奶茶 renamed.
        until { count("宠物") == 0 && count("奶茶") == 0 }
        // drag the first row one slot down: the new order is saved on the server
        rule.onNode(hasContentDescription("拖动排序") and hasAnySibling(hasText("餐饮")), useUnmergedTree = true).performTouchInput {
            // The swipe moves 2.4 times the handle's height over 600 ms.
            swipe(center, center + Offset(0f, height * 2.4f), 600)
        }
        until {
            // Polls the server on each check; the first two names confirm the saved order.
            runBlocking { container.api.categories("expense").data!!.map { it.name } }
                .take(2) == listOf("购物", "餐饮")
        }
        // editing the dragged category keeps the order the drag saved
        tap("餐饮")
        rule.onNodeWithText("分类名称").performTextReplacement("美食")
        close("确定")
        until {
            runBlocking { container.api.categories("expense").data!!.map { it.name } }
                .take(2) == listOf("购物", "美食")
        }
        // The add grid reached through 首页's 记一笔 lists the renamed category and not the deleted
        // one.
        tap("首页")
        rule.onNodeWithContentDescription("记一笔").performClick()
        rule.waitForText("咖啡")
        rule.onNodeWithText("宠物").assertDoesNotExist()
    }

    @Test
    fun recurringAddEditToggleDelete() {
        open("周期记账", "添加周期账单")
        tap("添加周期账单")
        type("名称", "房租")
        type("金额", "3000")
        // offline makes every request throw, so the first save is refused with the network toast
        // and the dialog keeps 房租 and 3000. The next 确定, back online, saves those same inputs.
        offline { refused("确定", "保存失败:网络不可用", "添加周期账单") }
        close("确定")
        rule.waitForText("房租")
        tap("添加周期账单")
        tap("收入")
        type("名称", "工资")
        type("金额", "8000")
        close("确定")
        // Income rows show a plus sign and expense rows a minus, as 房租 does after its edit.
        rule.waitForText("+¥8,000.00")
        tap("房租")
        rule.onNodeWithText("金额").performTextReplacement("3200")
        close("确定")
        rule.waitForText("-¥3,200.00")
        inRow("工资", isToggleable()).performClick()
        // runCatching turns a failed assertIsOff into false, so until keeps polling instead of
        // failing at once.
        until { runCatching { inRow("工资", isToggleable()).assertIsOff() }.isSuccess }
        // The server stores enabled as 0 once the switch is off.
        check(runBlocking { container.api.listRecurring().data!!.first { it.name == "工资" }.enabled } == 0)
        inRow("房租", hasContentDescription("删除")).performClick()
        rule.waitForText("删除周期账单")
        close("删除")
        until { count("房租") == 0 }
        // Deleting 房租 leaves 工资 in place.
        rule.onNodeWithText("工资").assertExists()
    }

    @Test
    fun dueRecurringBillIsRecordedOnItsAccount() {
        open("周期记账", "添加周期账单")
        // The account is created through the API, not the UI, so the 账户 picker has 工资卡 to offer.
        runBlocking { container.api.addAccount(AccountDto(name = "工资卡", balance = 5000.0)) }
        tap("添加周期账单")
        type("名称", "物业费")
        type("金额", "450")
        tap("账户")
        // tapDialogRow picks the row and not a dialog title with the same text.
        rule.tapDialogRow("工资卡")
        close("确定")
        // due today (the form's default): recorded once, and 下次 moves on by a month
        val next = Calendar.getInstance().apply { add(Calendar.MONTH, 1) }
        rule.waitForText("下次 " + SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(next.time))
        tap("账单")
        rule.waitForText("工资卡 · 物业费")
        // The only account lost exactly one charge: 5000 − 450 = 4550.
        check(runBlocking { container.api.listAccounts().data!! }.single().balance == 4550.0)
    }

    @Test
    fun reimbursementWithReceiptMarkedPaidAndDeleted() {
        open("应报销", "添加报销")
        tap("添加报销")
        // Saving with no 报销事项 fails with that toast and leaves the dialog open.
        refused("保存", "保存失败:请填写报销事项", "添加报销")
        type("报销事项", "出差机票")
        type("金额", "1200")
        tap("点击上传小票照片")
        // Writes a small file for the picker to return.
        val image = File("target/receipt-test.png").apply { writeBytes(byteArrayOf(-119, 80, 78, 71, 1, 2, 3)) }
        scenario.onActivity {
            val shadow = shadowOf(it)
            // Takes the activity the upload tap started for a result and answers it with RESULT_OK
            // and the file's Uri.
            val started = shadow.nextStartedActivityForResult
            shadow.receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
        }
        rule.waitForText("小票已上传")
        close("保存")
        rule.waitForText("有小票")
        tap("添加报销")
        type("报销事项", "客户餐费")
        type("金额", "300")
        close("保存")
        rule.waitForText("待报销(2笔)")
        // The pending total is 1200 + 300 = 1500.
        rule.waitForText("¥1,500.00")
        tap("出差机票")
        close("标记已报销")
        // Marking 出差机票 paid takes it out of the pending count.
        rule.waitForText("待报销(1笔)")
        tap("客户餐费")
        close("删除")
        until { count("客户餐费") == 0 && count("待报销(0笔)") == 1 }
        val saved = runBlocking { container.api.listReimbursement().data!! }.single()
        // The one reimbursement left is the paid one, with its uploaded receipt.
        check(saved.status == "paid" && saved.receipt_url.isNotBlank())
    }

    @Test
    fun debtsLentBorrowedSettleAndDelete() {
        open("借入借出", "添加借贷")
        tap("添加借贷")
        // A missing name fails with that toast, and the dialog titled 记一笔借贷 stays open.
        refused("保存", "保存失败:请填写对方姓名", "记一笔借贷")
        type("对方姓名", "张三")
        type("金额", "500")
        close("保存")
        rule.waitForText("张三")
        tap("添加借贷")
        // Switches the new entry to borrowed. inDialog skips the 借入 text outside the dialog.
        inDialog("借入").performClick()
        type("对方姓名", "李四")
        type("金额", "200")
        close("保存")
        rule.waitForText("李四")
        rule.waitForText("¥500.00")
        tap("李四")
        close("标记已结清")
        rule.waitForText("已结清")
        // Once 李四 is settled, only one node still shows ¥200.00.
        until { count("¥200.00") == 1 }
        tap("李四")
        close("标记未结清")
        rule.waitForText("未结清")
        // 张三 is reached under the 借出 tab.
        tap("借出")
        tap("张三")
        close("删除")
        until { count("张三") == 0 }
        // Only 李四's entry remains on the server.
        check(runBlocking { container.api.listDebt().data!! }.map { it.person_name } == listOf("李四"))
    }
}
