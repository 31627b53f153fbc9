/*
 * Immutable value for one recurring entry; being a data class, its equality and copy cover all
 * nine fields.
 */
package com.talnozo.circleaccount.ui.pages

import androidx.compose.ui.graphics.Color

data class RecurringItem(val name: String, val period: String, val nextDate: String,
    val account: String, val amount: Double, val isIncome: Boolean,
    val icon: String, val color: Color, val enabled: Boolean)
