/*
 * Defines AppTypography, the Material3 type scale that CircleaccountTheme passes to MaterialTheme.
 * Sizes fall from 36sp for displayLarge to 11sp for labelSmall. Weight steps from Bold for the
 * display styles and headlineLarge, to SemiBold for the other headlines and the titles, Normal for
 * body and Medium for labels. headlineSmall and titleLarge come out identical, at 18sp on 28sp and
 * SemiBold, because their families resolve to the same font. Body text gets looser leading than
 * labels of the same size; for example, bodyMedium has 14sp on 22sp, while labelLarge has 14sp on
 * 20sp.
 */
package com.talnozo.circleaccount.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

// ── Font families ─────────────────────────────────────────────────────────────
// Headings use the Outfit family, body text the Inter family; both map to the system default.
private val OutfitFontFamily = FontFamily.Default
/**
 * Because both names hold the same FontFamily, switching family between styles changes nothing on
 * screen. titleSmall, for example, differs from titleMedium only in size and line height.
 */
private val InterFontFamily  = FontFamily.Default

// ── Material3 Typography ──────────────────────────────────────────────────────
val AppTypography = Typography(
    displayLarge = TextStyle(
        fontWeight = FontWeight.Bold,
        fontFamily = OutfitFontFamily,
        fontSize = 36.sp,
        lineHeight = 40.sp
    ),
    displayMedium = TextStyle(
        fontWeight = FontWeight.Bold,
        fontFamily = OutfitFontFamily,
        fontSize = 30.sp,
        lineHeight = 36.sp
    ),
    displaySmall = TextStyle(
        fontWeight = FontWeight.Bold,
        fontFamily = OutfitFontFamily,
        fontSize = 24.sp,
        lineHeight = 32.sp
    ),
    headlineLarge = TextStyle(
        fontWeight = FontWeight.Bold,
        fontFamily = OutfitFontFamily,
        fontSize = 22.sp,
        lineHeight = 28.sp
    ),
    headlineMedium = TextStyle(
        fontWeight = FontWeight.SemiBold,
        fontFamily = OutfitFontFamily,
        fontSize = 20.sp,
        lineHeight = 28.sp
    ),
    headlineSmall = TextStyle(
        fontWeight = FontWeight.SemiBold,
        fontFamily = OutfitFontFamily,
        fontSize = 18.sp,
        lineHeight = 28.sp
    ),
    titleLarge = TextStyle(
        fontWeight = FontWeight.SemiBold,
        fontFamily = OutfitFontFamily,
        fontSize = 18.sp,
        lineHeight = 28.sp
    ),
    titleMedium = TextStyle(
        fontWeight = FontWeight.SemiBold,
        fontFamily = OutfitFontFamily,
        fontSize = 16.sp,
        lineHeight = 24.sp
    ),
    titleSmall = TextStyle(
        fontWeight = FontWeight.SemiBold,
        fontFamily = InterFontFamily,
        fontSize = 14.sp,
        lineHeight = 20.sp
    ),
    bodyLarge = TextStyle(
        fontWeight = FontWeight.Normal,
        fontFamily = InterFontFamily,
        fontSize = 16.sp,
        lineHeight = 24.sp
    ),
    bodyMedium = TextStyle(
        fontWeight = FontWeight.Normal,
        fontFamily = InterFontFamily,
        fontSize = 14.sp,
        lineHeight = 22.sp
    ),
    bodySmall = TextStyle(
        fontWeight = FontWeight.Normal,
        fontFamily = InterFontFamily,
        fontSize = 12.sp,
        lineHeight = 16.sp
    ),
    labelLarge = TextStyle(
        fontWeight = FontWeight.Medium,
        fontFamily = InterFontFamily,
        fontSize = 14.sp,
        lineHeight = 20.sp
    ),
    labelMedium = TextStyle(
        fontWeight = FontWeight.Medium,
        fontFamily = InterFontFamily,
        fontSize = 12.sp,
        lineHeight = 16.sp
    ),
    labelSmall = TextStyle(
        fontWeight = FontWeight.Medium,
        fontFamily = InterFontFamily,
        fontSize = 11.sp,
        lineHeight = 14.sp
    )
)
