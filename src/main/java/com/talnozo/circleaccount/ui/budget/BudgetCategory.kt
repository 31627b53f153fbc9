/*
 * Holds what one budget category shows: amount used against budget, days left, icon, colour and an
 * optional warning.
 */
package com.talnozo.circleaccount.ui.budget

import androidx.compose.ui.graphics.Color

data class BudgetCategory(
    val name: String,
    val used: Double,
    val budget: Double,
    val daysLeft: Int,
    val icon: String,
    val iconEmoji: String = "",
    val color: Color,
    val warning: String?,
    val overAmount: Double,
)
