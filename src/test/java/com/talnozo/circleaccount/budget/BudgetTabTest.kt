/*
 * Tests the 计划 tab's category budgets from start to finish, and the over-budget and warning rules
 * of toBudgetCategory. The UI test seeds two expenses through container.api, enters budgets for
 * the first two categories, and checks the month and year views. The rules test builds budget
 * items directly and needs no UI.
 */
package com.talnozo.circleaccount.budget

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.talnozo.circleaccount.data.remote.CategoryBudgetItemDto
import com.talnozo.circleaccount.data.remote.TransactionCreateRequest
import com.talnozo.circleaccount.testing.MainThread
import com.talnozo.circleaccount.testing.appRule
import com.talnozo.circleaccount.testing.container
import com.talnozo.circleaccount.testing.launchMain
import com.talnozo.circleaccount.testing.registerAndLogin
import com.talnozo.circleaccount.testing.resetAppState
import com.talnozo.circleaccount.testing.waitForText
import com.talnozo.circleaccount.ui.budget.toBudgetCategory
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import java.util.Calendar

@OptIn(ExperimentalTestApi::class)
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w360dp-h900dp")
class BudgetTabTest {
    @get:Rule
    val rule = appRule(MainThread)

    @Test
    fun setTwoCategoryBudgetsThenSeeMonthAndYear() {
        resetAppState()
        registerAndLogin()
        runBlocking {
            val cats = container.api.categories("expense").data!!
            container.api.addTransaction(TransactionCreateRequest(type = "expense", categoryId = cats[0].id, amount = 120.0))
            container.api.addTransaction(TransactionCreateRequest(type = "expense", categoryId = cats[1].id, amount = 30.0))
        }
        launchMain()
        rule.waitForText("首页")
        rule.onNode(hasText("计划") and hasClickAction()).performClick()
        rule.waitForText("还没有设置预算")
        rule.onNodeWithText("设置预算").performClick()
        rule.waitForText("餐饮")
        // Nothing entered: the message must show on screen, not below the list.
        rule.onNodeWithText("保存预算").performClick()
        // assertIsDisplayed, not just assertExists, checks that the message is on screen and not
        // only somewhere in the tree.
        rule.onNodeWithText("请至少填写一个分类预算").assertIsDisplayed()
        val fields = rule.onAllNodes(hasSetTextAction())
        fields[0].performTextInput("100")
        fields[1].performTextInput("50")
        rule.onNodeWithText("保存预算").performClick()

        // Worked case: 120 spent against a budget of 100 gives 120 − 100 = 20 over.
        rule.waitForText("已超支 ¥20.00")
        rule.onNodeWithText("¥120.00 / ¥100.00").assertExists()
        // The second category's row may be below the fold, so the scrollable list is scrolled
        // until it is found.
        rule.onNode(hasScrollAction()).performScrollToNode(hasText("¥30.00 / ¥50.00"))

        rule.onNodeWithText("年度").performClick()
        // The year view totals this month's expenses: 120 + 30 = 150.
        rule.waitForText("截至本月 ¥150.00")
        val month = "${Calendar.getInstance().get(Calendar.MONTH) + 1}月"
        rule.onNode(hasScrollAction()).performScrollToNode(hasText(month))
        val rowY = rule.onNodeWithText(month).fetchSemanticsNode().boundsInRoot.center.y
        // Matching center y values put ¥150.00 on the same row as the current month's label, not
        // on another month's row.
        assertTrue(rule.onAllNodesWithText("¥150.00").fetchSemanticsNodes().any { it.boundsInRoot.center.y == rowY })
    }

    @Test
    fun overspendAndWarningRules() {
        // Every item is built with toBudgetCategory(10), so these cases vary only amount and used.
        fun cat(amount: Double, used: Double) = CategoryBudgetItemDto(amount = amount, used = used).toBudgetCategory(10)
        cat(100.0, 120.0).let { assertEquals(20.0, it.overAmount, 1e-9); assertNull(it.warning) }
        // 85 of 100 is under budget but gets the 即将超支 warning. 120 of 100 is over by 20 and has no
        // warning, and 50 of 100 has neither.
        cat(100.0, 85.0).let { assertEquals(0.0, it.overAmount, 0.0); assertEquals("即将超支", it.warning) }
        cat(100.0, 50.0).let { assertEquals(0.0, it.overAmount, 0.0); assertNull(it.warning) }
    }
}
