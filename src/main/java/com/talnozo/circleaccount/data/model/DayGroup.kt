/*
 * Groups one labelled day's bills with that day's income and expense totals.
 */
package com.talnozo.circleaccount.data.model

data class DayGroup(
  val label: String,
  val bills: List<BillRow>,
  val income: Double,
  val expense: Double,
) {
  /**
   * These aliases return the stored totals and never recompute them from bills.
   */
  val dayIncome: Double get() = income
  val dayExpense: Double get() = expense
  val transactions: List<BillRow> get() = bills
}
