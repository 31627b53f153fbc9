package com.talnozo.circleaccount.ui.stats

import androidx.compose.ui.graphics.Color

/**
 * Five fields for one ranked row; amount is a whole Int.
 * Equality and hashing cover all five fields, color included, so two rows with equal rank and name
 * but different colors are unequal.
 */
data class Quintuple(
    val rank: Int,
    val name: String,
    val amount: Int,
    val icon: String,
    val color: Color
)
