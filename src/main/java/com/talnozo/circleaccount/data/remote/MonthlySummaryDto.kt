/*
 * Decoded totals for one month: expense, income, budget and used amount, plus comparison figures.
 */
package com.talnozo.circleaccount.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class MonthlySummaryDto(
    val month: String,
    val expense: Double,
    val income: Double,
    val budget: Double,
    val used: Double,
    val prevIncome: Double = 0.0,
    val prevExpense: Double = 0.0,
    val momIncome: Double = 0.0,
    val momExpense: Double = 0.0
)
