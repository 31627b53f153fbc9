/*
 * Turns a packed ARGB Long such as 0xFFF97316 into a Compose Color.
 */
package com.talnozo.circleaccount.data.model

import androidx.compose.ui.graphics.Color

fun colorArgb(hex: Long): Color = Color(hex)
