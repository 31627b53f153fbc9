package com.talnozo.circleaccount.data.model

import androidx.compose.ui.graphics.Color

/**
 * Display row for one bill; equality compares every field, including id.
 */
data class BillRow(
    val icon: String,
    val iconBg: Color,
    val categoryName: String,
    val tag: String = "",
    val account: String,
    val note: String,
    val date: String,
    val amount: Double,
    val isIncome: Boolean,
    /** Optional emoji / Chinese glyph icon */
    val iconEmoji: String = "",
    /** Bill id, 0 when not set. */
    val id: Int = 0
)
