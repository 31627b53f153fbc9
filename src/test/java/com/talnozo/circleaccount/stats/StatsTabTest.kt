/*
 * Checks the statistics tab end to end, along with the rules toStats applies to the overview
 * reply. The first test seeds expenses through the API for a new user, opens the tab and reads the
 * total, the month-over-month line and the category shares from the screen. The second builds
 * replies by hand and checks the comparison text and the budget figures without any UI.
 */
package com.talnozo.circleaccount.stats

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.talnozo.circleaccount.data.remote.MonthlySummaryDto
import com.talnozo.circleaccount.data.remote.StatsOverviewResponse
import com.talnozo.circleaccount.data.remote.TransactionCreateRequest
import com.talnozo.circleaccount.data.repository.toStats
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
import java.util.Calendar

@RunWith(AndroidJUnit4::class)
class StatsTabTest {
    @get:Rule
    val rule = appRule()

    @Test
    fun showsMonthTotalChangeAndRankedCategories() {
        resetAppState()
        registerAndLogin()
        runBlocking {
            // The new user's default expense categories, picked by index.
            val cats = container.api.categories("expense").data!!
            // Day 15 keeps the date well inside last month.
            val lastMonth = Calendar.getInstance().apply { add(Calendar.MONTH, -1); set(Calendar.DAY_OF_MONTH, 15) }
            // Dates are Unix seconds; the default is now.
            suspend fun spend(cat: Int, amount: Double, date: Long = System.currentTimeMillis() / 1000) =
                container.api.addTransaction(TransactionCreateRequest(type = "expense", categoryId = cats[cat].id, amount = amount, date = date))
            // This month is 200 + 300 + 100 = 600 and last month 400, so 600 / 400 is 50% up.
            spend(1, 200.0); spend(0, 300.0); spend(2, 100.0)
            spend(0, 400.0, lastMonth.timeInMillis / 1000)
        }
        launchMain()
        rule.waitForText("首页")
        rule.onNode(hasText("统计") and hasClickAction()).performClick()
        rule.waitForText("¥600.00")
        rule.onNodeWithText("较上月 ↑ 50%", substring = true).assertExists()
        // Scrolls so that the smallest share's row is laid out before its bounds are read.
        rule.onNode(hasScrollAction()).performScrollToNode(hasText("16.7%"))
        val tops = listOf("50.0%", "33.3%", "16.7%").map { rule.onNodeWithText(it).fetchSemanticsNode().boundsInRoot.top }
        // The shares are 300/600 = 50.0%, 200/600 = 33.3% and 100/600 = 16.7%; ascending tops mean
        // the largest share comes first.
        assertEquals(tops.sorted(), tops)
    }

    @Test
    fun comparisonAndBudgetRules() {
        fun stats(prev: Double, mom: Double, budget: Double = 0.0, used: Double = 0.0) =
            StatsOverviewResponse(MonthlySummaryDto("2024-05", used, 0.0, budget, used, prevExpense = prev, momExpense = mom), emptyList()).toStats()
        // No spending last month gives 上月无支出. Otherwise the sign of mom picks ↑ or ↓ with its
        // magnitude, and 0 gives 与上月持平.
        assertTrue(stats(0.0, 0.0).compareDesc.startsWith("上月无支出"))
        assertTrue(stats(100.0, 25.0).compareDesc.startsWith("较上月 ↑ 25%"))
        assertTrue(stats(100.0, -40.0).compareDesc.startsWith("较上月 ↓ 40%"))
        assertTrue(stats(100.0, 0.0).compareDesc.startsWith("与上月持平"))
        val over = stats(0.0, 0.0, budget = 2000.0, used = 2500.0)
        // Over budget, remaining stays at 0 while the used share goes past 1: 2500 / 2000 = 1.25.
        assertEquals(0.0, over.budgetRemaining, 0.0)
        assertEquals(1.25, over.budgetUsedPercent, 1e-9)
        val half = stats(0.0, 0.0, budget = 2000.0, used = 1000.0)
        // With half spent, 2000 − 1000 = 1000 is left and 0.5 is used.
        assertEquals(1000.0, half.budgetRemaining, 0.0)
        assertEquals(0.5, half.budgetUsedPercent, 1e-9)
    }
}
