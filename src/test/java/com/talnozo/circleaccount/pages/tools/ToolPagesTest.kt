/*
 * Opens each tool from the Mine tab and checks it through its visible text. openFromMine wipes
 * stored state and registers a user only for the pages that need one; the help center and the
 * three calculators run logged out. The reminder and feedback tests also read the server back
 * through container.api to check what was saved. shows asserts at once and relies on the rule
 * waiting for idle before it reads nodes, so calculator results are checked right after typing.
 */
package com.talnozo.circleaccount.pages.tools

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isOff
import androidx.compose.ui.test.isOn
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.talnozo.circleaccount.testing.appRule
import com.talnozo.circleaccount.testing.container
import com.talnozo.circleaccount.testing.launchMain
import com.talnozo.circleaccount.testing.registerAndLogin
import com.talnozo.circleaccount.testing.resetAppState
import com.talnozo.circleaccount.testing.waitForText
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** Mine → tools and help: reminders, feedback, help center, currency, mortgage and tax calculators. */
@RunWith(AndroidJUnit4::class)
class ToolPagesTest {
    /**
     * Uses the rule's own dispatcher, since no test here reads a toast.
     */
    @get:Rule
    val rule = appRule()

    /**
     * performScrollTo brings an item below the visible part of the list into view before the tap.
     */
    private fun openFromMine(item: String, login: Boolean = true) {
        resetAppState()
        if (login) registerAndLogin()
        launchMain()
        rule.waitForText("首页", 15_000)
        rule.onNodeWithText("我的").performClick()
        rule.waitForText(item)
        rule.onNodeWithText(item).performScrollTo().performClick()
    }

    /**
     * Waits up to 10 seconds for at least one node matching all of matcher's conditions.
     */
    private fun waitFor(matcher: SemanticsMatcher) =
        rule.waitUntil(10_000) { rule.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Replaces the field's whole text, so typing 0 into 年利率(%) after 6 leaves just 0.
     */
    private fun type(label: String, text: String) = rule.onNodeWithText(label).performTextReplacement(text)

    /**
     * Matches the exact text; the failure message names the first text missing.
     */
    private fun shows(vararg texts: String) =
        texts.forEach { assertTrue("no \"$it\"", rule.onAllNodesWithText(it).fetchSemanticsNodes().isNotEmpty()) }

    @Test
    fun remindersAreAddedToggledAndDeleted() {
        openFromMine("记账提醒")
        for ((title, time) in listOf("早餐记账" to "08:00", "晚间对账" to "21:30")) {
            rule.waitForText("添加提醒")
            rule.onNodeWithText("添加提醒").performClick()
            rule.onNodeWithText("提醒内容").performTextInput(title)
            type("时间(HH:mm)", time)
            rule.onNodeWithText("保存").performClick()
            // A new reminder must appear with its switch already on.
            waitFor(hasText(title) and isToggleable() and isOn())
        }
        shows("21:30 · 每天")
        for (title in listOf("早餐记账", "晚间对账")) {
            rule.onNode(hasText(title) and isToggleable()).performClick()
            waitFor(hasText(title) and isToggleable() and isOff())
        }
        val saved = runBlocking { container.api.listReminders().data!! }
        // Both are stored off, in the order they were added.
        assertEquals(listOf("早餐记账" to 0, "晚间对账" to 0), saved.map { it.title to it.enabled })

        // The first delete icon is 早餐记账's. 删除 is then the confirm button's text, because the icons
        // carry it only as a description.
        rule.onAllNodesWithContentDescription("删除")[0].performClick()
        rule.onNodeWithText("删除").performClick()
        rule.waitUntil(10_000) { rule.onAllNodesWithText("早餐记账").fetchSemanticsNodes().isEmpty() }
        rule.onNodeWithText("晚间对账").assertExists()
    }

    @Test
    fun feedbackFailsOnServerRefusalThenIsSentAndListed() {
        openFromMine("意见反馈")
        rule.waitForText("暂无反馈记录")
        // The server answers an empty content with code != 0: a failure, not a success.
        rule.onNodeWithText("提交").performScrollTo().performClick()
        rule.waitForText("提交失败:请填写反馈内容")
        // The failure dialog is closed with 好的 before the real submission.
        rule.onNodeWithText("好的").performClick()

        rule.onNodeWithText("问题反馈").performClick()
        rule.onNodeWithText("反馈内容").performTextInput("导出账单时闪退")
        rule.onNodeWithText("联系方式(选填)").performTextInput("qq123")
        rule.onNodeWithText("提交").performScrollTo().performClick()
        rule.waitForText("提交成功,感谢您的反馈!")
        rule.onNodeWithText("好的").performClick()
        rule.waitForText("导出账单时闪退")
        shows("待回复")
        val sent = runBlocking { container.api.myFeedback().data!!.list.single() }
        // Choosing 问题反馈 is stored as type bug, with the content and contact as typed.
        assertEquals(listOf("bug", "导出账单时闪退", "qq123"), listOf(sent.type, sent.content, sent.contact))
    }

    @Test
    fun helpCenterOpensAnAnswer() {
        openFromMine("帮助中心", login = false)
        rule.waitForText("转账会计入收支吗?")
        shows("记账", "数据安全")
        val answer = "不会。转账只在两个账户之间转移余额"
        // The answer is not shown before its question is tapped.
        assertEquals(0, rule.onAllNodesWithText(answer, substring = true).fetchSemanticsNodes().size)
        rule.onNodeWithText("转账会计入收支吗?").performScrollTo().performClick()
        rule.waitForText(answer)
    }

    @Test
    fun currencyConvertsWithTheFeedRates() {
        openFromMine("汇率换算", login = false)
        rule.waitForText("美元 USD")
        type("金额(CNY)", "100")
        // Feed: 1 CNY = 0.1381 USD = 0.1272 EUR
        shows("13.81", "12.72", "2,171.00")
        rule.onNodeWithText("美元 USD").performScrollTo().performClick()
        rule.onNodeWithText("金额(USD)").assertExists()
        // With USD as the base, 100 USD = 100 / 0.1381 ≈ 724.11 CNY and 100 × 0.1272 / 0.1381 ≈
        // 92.11 EUR.
        shows("724.11", "92.11")
    }

    @Test
    fun mortgageGivesBothMethods() {
        openFromMine("房贷计算器", login = false)
        rule.waitForText("贷款金额(万元)")
        type("贷款金额(万元)", "12"); type("贷款年限(年)", "1"); type("年利率(%)", "6")
        // 等额本息: 120000·0.005·1.005^12/(1.005^12−1); 等额本金: 10000 + 120000·0.005 first, −50 a month
        shows("10,327.97", "3,935.66", "123,935.66")
        // Interest falls by 10000 × 0.005 = 50 a month; summed it is 600 × (12 + 1) / 2 = 3,900.
        shows("10,600.00", "50.00", "3,900.00", "123,900.00")
        type("年利率(%)", "0")
        // At 0% both methods pay 10,000 a month and 120,000 in all, so each figure shows twice.
        assertEquals(2, rule.onAllNodesWithText("10,000.00").fetchSemanticsNodes().size)
        assertEquals(2, rule.onAllNodesWithText("120,000.00").fetchSemanticsNodes().size)
    }

    @Test
    fun taxFollowsTheMonthlyBrackets() {
        openFromMine("个税计算器", login = false)
        rule.waitForText("税前月薪(元)")
        type("税前月薪(元)", "20000"); type("扣除项(五险一金、专项附加扣除)", "3000")
        // 20000 − 3000 − 5000 = 12000 taxable, in the 10% bracket with 210 deducted: 1200 − 210 =
        // 990.
        shows("12,000.00", "10%", "210.00", "990.00")
        type("扣除项(五险一金、专项附加扣除)", "0")
        // salary → taxable income (salary − 5000) → rate, tax
        for ((salary, rate, tax) in listOf(
            Triple("4000", "0%", "0.00"), Triple("8000", "3%", "90.00"), Triple("8001", "10%", "90.10"),
            Triple("17000", "10%", "990.00"), Triple("17001", "20%", "990.20"), Triple("90000", "45%", "23,090.00")
        )) {
            // Each pair sits at a bracket edge, e.g. 8001 → 3001 × 10% − 210 = 90.10, and 17001 →
            // 12001 × 20% − 1410 = 990.20.
            type("税前月薪(元)", salary)
            shows(rate, tax)
        }
    }
}
