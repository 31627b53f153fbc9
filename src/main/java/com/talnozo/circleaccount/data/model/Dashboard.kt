/*
 * Bundles net asset, month income and expense with their label, quick actions and day-grouped
 * bills into one value.
 */
package com.talnozo.circleaccount.data.model

data class Dashboard(
  val netAsset: Double,
  val monthIncome: Double,
  val monthExpense: Double,
  val monthLabel: String,
  val quickActions: List<QuickAction>,
  val groupedTransactions: List<DayGroup>,
)
