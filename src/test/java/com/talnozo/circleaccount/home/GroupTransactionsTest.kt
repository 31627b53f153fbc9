/*
 * Checks groupTransactions on a fixed list. Bills fall into local calendar days with the newest
 * day first, and within a day the newest bill comes first. The day sums count income and expense
 * but leave transfers out.
 */
package com.talnozo.circleaccount.home

import com.talnozo.circleaccount.data.remote.TransactionDto
import com.talnozo.circleaccount.ui.home.groupTransactions
import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.Calendar

class GroupTransactionsTest {
    /**
     * Times are built on a fixed month in the default time zone at minute 30. Hours 0 and 23 put
     * bills at both edges of a local day.
     */
    private fun at(day: Int, hour: Int) = Calendar.getInstance().apply {
        set(2024, Calendar.MAY, day, hour, 30, 0)
    }.timeInMillis / 1000

    private fun tx(id: Int, type: String, amount: Double, date: Long) =
        TransactionDto(id = id, amount = amount, type = type, categoryId = 1, categoryName = "餐饮", date = date)

    @Test
    fun groupsByLocalDayNewestFirstWithoutCountingTransfers() {
        val groups = groupTransactions(
            listOf(
                tx(1, "expense", 8.0, at(1, 0)),
                tx(2, "expense", 20.0, at(2, 23)),
                tx(3, "transfer", 300.0, at(2, 10)),
                tx(4, "income", 50.0, at(2, 0)),
                tx(5, "expense", 2.0, at(1, 23)),
            ),
        )
        assertEquals(listOf("5月2日", "5月1日"), groups.map { it.label })
        // Day 2, newest first: id 2 at 23:30, id 3 at 10:30, id 4 at 00:30.
        assertEquals(listOf(2, 3, 4), groups[0].bills.map { it.id })
        assertEquals(50.0, groups[0].dayIncome, 0.0)
        // Only the 20 expense counts. The 300 transfer adds to neither sum.
        assertEquals(20.0, groups[0].dayExpense, 0.0)
        assertEquals(listOf(5, 1), groups[1].bills.map { it.id })
        // Worked case: 2 + 8 = 10 for day 1, with id 5 (23:30) listed before id 1 (00:30).
        assertEquals(10.0, groups[1].dayExpense, 0.0)
    }
}
