/*
 * Immutable account record: name, type, amount, icon, Compose color and liability flag.
 */
package com.talnozo.circleaccount.ui.pages

import androidx.compose.ui.graphics.Color

data class AccountItem(
    val name: String,
    val type: String,
    val amount: Double,
    val isLiability: Boolean,
    val icon: String,
    val color: Color
)
