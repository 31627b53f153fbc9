package com.talnozo.circleaccount.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * App Design Tokens
 * Reference these instead of hardcoded Color(0xFF...) values.
 */
object AppColors {
    // ── Primary ──
    val primary = Color(0xFF009689)
    /**
     * Values are 0xAARRGGBB and every token here has alpha 0xFF, so all are fully opaque; a
     * translucent shade needs copy, e.g. primary.copy(alpha = 0.5f).
     */
    val primaryDark = Color(0xFF0D9488)
    val primaryDarker = Color(0xFF0F766E)
    val primaryDeep = Color(0xFF00786F)
    val primaryDeepest = Color(0xFF005F5A)
    val primaryTint = Color(0xFFCBFBF1)
    val primaryBg = Color(0xFFF0FDFA)
    val primaryAccent = Color(0xFF14B8A6)

    // ── Text ──
    val textPrimary = Color(0xFF0F172A)
    val textSecondary = Color(0xFF45556C)
    val textTertiary = Color(0xFF62748E)
    val textMuted = Color(0xFF90A1B9)
    val textDark = Color(0xFF1D293D)

    // ── Surface / Background ──
    val bgPrimary = Color(0xFFF0F4F8)
    val bgSecondary = Color(0xFFF1F5F9)
    val bgTertiary = Color(0xFFF8FAFC)
    val bgCard = Color(0xFFFFFFFF)
    val divider = Color(0xFFE2E8F0)
    val border = Color(0xFFCAD5E2)

    // ── Semantic / Accent ──
    val accentRed = Color(0xFFFF2056)
    val accentRose = Color(0xFFF43F5E)
    val accentPink = Color(0xFFEC4899)
    val accentOrange = Color(0xFFF97316)
    val accentAmber = Color(0xFFF59E0B)
    val accentAmberText = Color(0xFFE17100)
    val accentGreen = Color(0xFF10B981)
    val accentGreenDeep = Color(0xFF00BC7D)
    val accentEmerald = Color(0xFF009966)
    val accentPurple = Color(0xFF8B5CF6)
    val accentBlue = Color(0xFF3B82F6)

    // ── Surface of semantic colors ──
    val bgRedLight = Color(0xFFFEE2E2)
    /**
     * These light backgrounds are opaque as well, so they cover what lies beneath instead of
     * tinting it.
     */
    val bgGreenLight = Color(0xFFD1FAE5)
    val bgAmberLight = Color(0xFFFEF3C7)
}
