package com.talnozo.circleaccount.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * App Design Tokens
 * Reference these instead of hardcoded Color(0xFF...) values.
 */
object AppColors {
    // ── Primary ──
    val Primary = Color(0xFF009689)
    /**
     * Values are 0xAARRGGBB and every token here has alpha 0xFF, so all are fully opaque; a
     * translucent shade needs copy, e.g. Primary.copy(alpha = 0.5f).
     */
    val PrimaryDark = Color(0xFF0D9488)
    val PrimaryDarker = Color(0xFF0F766E)
    val PrimaryDeep = Color(0xFF00786F)
    val PrimaryDeepest = Color(0xFF005F5A)
    val PrimaryTint = Color(0xFFCBFBF1)
    val PrimaryBg = Color(0xFFF0FDFA)
    val PrimaryAccent = Color(0xFF14B8A6)

    // ── Text ──
    val TextPrimary = Color(0xFF0F172A)
    val TextSecondary = Color(0xFF45556C)
    val TextTertiary = Color(0xFF62748E)
    val TextMuted = Color(0xFF90A1B9)
    val TextDark = Color(0xFF1D293D)

    // ── Surface / Background ──
    val BgPrimary = Color(0xFFF0F4F8)
    val BgSecondary = Color(0xFFF1F5F9)
    val BgTertiary = Color(0xFFF8FAFC)
    val BgCard = Color(0xFFFFFFFF)
    val Divider = Color(0xFFE2E8F0)
    val Border = Color(0xFFCAD5E2)

    // ── Semantic / Accent ──
    val AccentRed = Color(0xFFFF2056)
    val AccentRose = Color(0xFFF43F5E)
    val AccentPink = Color(0xFFEC4899)
    val AccentOrange = Color(0xFFF97316)
    val AccentAmber = Color(0xFFF59E0B)
    val AccentAmberText = Color(0xFFE17100)
    val AccentGreen = Color(0xFF10B981)
    val AccentGreenDeep = Color(0xFF00BC7D)
    val AccentEmerald = Color(0xFF009966)
    val AccentPurple = Color(0xFF8B5CF6)
    val AccentBlue = Color(0xFF3B82F6)

    // ── Surface of semantic colors ──
    val BgRedLight = Color(0xFFFEE2E2)
    /**
     * These light backgrounds are opaque as well, so they cover what lies beneath instead of
     * tinting it.
     */
    val BgGreenLight = Color(0xFFD1FAE5)
    val BgAmberLight = Color(0xFFFEF3C7)
}
