/*
 * Immutable menu row record: name, badge text, and background and tint Compose colors.
 */
package com.talnozo.circleaccount.ui.pages

import androidx.compose.ui.graphics.Color

data class MenuRowItem(
    val name: String,
    val badge: String,
    val bg: Color,
    val tint: Color
)
