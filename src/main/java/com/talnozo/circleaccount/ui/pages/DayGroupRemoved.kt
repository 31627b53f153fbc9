/*
 * Labelled list of BillRowRemoved rows; income and expense totals are stored, not computed from
 * it.
 */
package com.talnozo.circleaccount.ui.pages

data class DayGroupRemoved(
    val label: String,
    val bills: List<BillRowRemoved>,
    val income: Double,
    val expense: Double
)
