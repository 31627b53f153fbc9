/*
 * Carries one load of bills together with their income and expense totals.
 */
package com.talnozo.circleaccount.ui.bills

import com.talnozo.circleaccount.data.model.BillRow

internal data class BillsResult(
    val list: List<BillRow>,
    val incomeSum: Double,
    val expenseSum: Double,
)
