package com.talnozo.circleaccount.ui.pages

import androidx.compose.ui.graphics.Color

/**
 * Record pairing a currency symbol with its code, color and name.
 */
internal data class CurrencyInfo(
    val symbol: String,
    val code: String,
    val color: Color,
    val name: String
)
