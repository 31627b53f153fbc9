package com.talnozo.circleaccount.ui.pages

import androidx.compose.ui.graphics.Color

/**
 * File-private record pairing a currency symbol with its code, color and name.
 */
private data class CurrencyInfo(
    val symbol: String,
    val code: String,
    val color: Color,
    val name: String
)
