package com.talnozo.circleaccount.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Dark-theme palette; each entry is an independent constant, so entries sharing a value must be
 * edited one by one.
 */
object DarkAppColors {

    // ─── 主色系 ─────────────────────────────────────
    val primary        = Color(0xFF14B8A6)
    val primaryDark    = Color(0xFF0D9488)
    val primaryDarker  = Color(0xFF0F766E)
    val primaryDeep    = Color(0xFF115E59)
    val primaryDeepest = Color(0xFF134E4A)
    val primaryTint    = Color(0xFFCBFBF1)
    /**
     * Same value as primaryDeepest.
     */
    val primaryBg      = Color(0xFF134E4A)
    val primaryAccent  = Color(0xFF2DD4BF)

    // ─── 文字系统 ──────────────────────────────────
    val textPrimary    = Color(0xFFF1F5F9)
    val textSecondary  = Color(0xFFCBD5E1)
    val textTertiary   = Color(0xFF94A3B8)
    val textMuted      = Color(0xFF64748B)
    /**
     * Lighter than textPrimary, so it is the near-white end of the text scale.
     */
    val textDark       = Color(0xFFF8FAFC)

    // ─── 背景系统 ──────────────────────────────────
    val bgPrimary      = Color(0xFF0F172A)
    val bgSecondary    = Color(0xFF1E293B)
    val bgTertiary     = Color(0xFF334155)
    /**
     * bgCard matches bgSecondary, and divider below matches bgTertiary.
     */
    val bgCard         = Color(0xFF1E293B)
    val divider        = Color(0xFF334155)
    val border         = Color(0xFF475569)

    // ─── 语义 / 辅助色 ──────────────────────────────
    val accentRed       = Color(0xFFFF4D6D)
    val accentRose      = Color(0xFFFF6B85)
    val accentPink      = Color(0xFFF472B6)
    val accentOrange    = Color(0xFFFB923C)
    val accentAmber     = Color(0xFFFBBF24)
    /**
     * Same value as accentAmber.
     */
    val accentAmberText = Color(0xFFFBBF24)
    val accentGreen     = Color(0xFF34D399)
    val accentGreenDeep = Color(0xFF22D3A8)
    val accentEmerald   = Color(0xFF10B981)
    val accentPurple    = Color(0xFFA78BFA)
    val accentBlue      = Color(0xFF60A5FA)

    // ─── 浅色背景 ──────────────────────────────────
    val bgRedLight      = Color(0xFF4A1414)
    /**
     * Like bgRedLight, these hold dark shades despite the Light suffix.
     */
    val bgGreenLight    = Color(0xFF064E3B)
    val bgAmberLight    = Color(0xFF422006)
}
