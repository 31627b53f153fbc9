/*
 * Turns a flat transaction list into day sections, each labelled with the date of its newest row.
 */
package com.talnozo.circleaccount.ui.home

import com.talnozo.circleaccount.data.model.DayGroup
import com.talnozo.circleaccount.data.remote.TransactionDto
import com.talnozo.circleaccount.ui.bills.toBillRow
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** 按本地日期分组，新的在前；每天的收入、支出合计，转账不计入收支。 */
fun groupTransactions(list: List<TransactionDto>): List<DayGroup> {
    // Dates are in seconds, hence the *1000. Sorting before groupBy matters: groupBy keeps
    // first-seen order, so the days and the rows within each day stay newest first.
    val dayKey = SimpleDateFormat("yyyyMMdd", Locale.US)
    return list.sortedByDescending { it.date }
        .groupBy { dayKey.format(Date(it.date * 1000L)) }
        .values.map { txs ->
            val rows = txs.map { it.toBillRow() }
            DayGroup(
                label = rows.first().date,
                bills = rows,
                income = txs.filter { it.type == "income" }.sumOf { it.amount },
                expense = txs.filter { it.type == "expense" }.sumOf { it.amount },
            )
        }
}
