package com.talnozo.circleaccount.ui.pages

import androidx.compose.ui.graphics.Color

/**
 * Five fields for one ranked row; amount is a whole Int.
 */
data class Quintuple(val rank: Int, val name: String, val amount: Int,
    val icon: String, val color: Color)
