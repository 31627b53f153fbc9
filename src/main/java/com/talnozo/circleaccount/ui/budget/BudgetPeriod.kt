/*
 * Selects whether budgets are handled per month or per year.
 */
package com.talnozo.circleaccount.ui.budget

internal enum class BudgetPeriod { MONTH, YEAR }
