/*
 * Immutable budget record: used versus budgeted amount, days left, icon, Compose color and
 * nullable warning.
 */
package com.talnozo.circleaccount.ui.pages

import androidx.compose.ui.graphics.Color

data class BudgetItem(
    val name: String,
    val used: Double,
    val budget: Double,
    val daysLeft: Int,
    val icon: String,
    val color: Color,
    val warning: String?
)
