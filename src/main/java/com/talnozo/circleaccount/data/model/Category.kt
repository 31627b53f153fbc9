/*
 * Holds the display data for one bill category, tied to a transaction type.
 */
package com.talnozo.circleaccount.data.model

import androidx.compose.ui.graphics.Color

/**
 * Data class equality and copy cover all seven fields, both colors included.
 */
data class Category(
    val id: Int,
    val name: String,
    val icon: String,
    val color: Color,        // foreground
    val bgColor: Color,      // background tint
    val type: TxType,
    val iconEmoji: String = ""  // emoji/Chinese glyph
)
