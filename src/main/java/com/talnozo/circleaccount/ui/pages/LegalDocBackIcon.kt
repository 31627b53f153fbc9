/*
 * Holds a reusable back-arrow icon lambda, tinted with the dark text color and given a spoken
 * label for accessibility.
 */
package com.talnozo.circleaccount.ui.pages

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.talnozo.circleaccount.ui.theme.Palette

/**
 * The auto-mirrored arrow flips direction in right-to-left layouts.
 */
internal val legalDocBackIcon: @Composable () -> Unit = {
    Icon(
        Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = "返回",
        tint = Palette.textDark
    )
}
