package com.talnozo.circleaccount.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Dark-theme palette; each entry is an independent constant, so entries sharing a value must be
 * edited one by one.
 */
object DarkAppColors {

    // ─── 主色系 ─────────────────────────────────────
    val Primary        = Color(0xFF14B8A6)
    val PrimaryDark    = Color(0xFF0D9488)
    val PrimaryDarker  = Color(0xFF0F766E)
    val PrimaryDeep    = Color(0xFF115E59)
    val PrimaryDeepest = Color(0xFF134E4A)
    val PrimaryTint    = Color(0xFFCBFBF1)
    /**
     * Same value as PrimaryDeepest.
     */
    val PrimaryBg      = Color(0xFF134E4A)
    val PrimaryAccent  = Color(0xFF2DD4BF)

    // ─── 文字系统 ──────────────────────────────────
    val TextPrimary    = Color(0xFFF1F5F9)
    val TextSecondary  = Color(0xFFCBD5E1)
    val TextTertiary   = Color(0xFF94A3B8)
    val TextMuted      = Color(0xFF64748B)
    /**
     * Lighter than TextPrimary, so it is the near-white end of the text scale.
     */
    val TextDark       = Color(0xFFF8FAFC)

    // ─── 背景系统 ──────────────────────────────────
    val BgPrimary      = Color(0xFF0F172A)
    val BgSecondary    = Color(0xFF1E293B)
    val BgTertiary     = Color(0xFF334155)
    /**
     * BgCard matches BgSecondary, and Divider below matches BgTertiary.
     */
    val BgCard         = Color(0xFF1E293B)
    val Divider        = Color(0xFF334155)
    val Border         = Color(0xFF475569)

    // ─── 语义 / 辅助色 ──────────────────────────────
    val AccentRed       = Color(0xFFFF4D6D)
    val AccentRose      = Color(0xFFFF6B85)
    val AccentPink      = Color(0xFFF472B6)
    val AccentOrange    = Color(0xFFFB923C)
    val AccentAmber     = Color(0xFFFBBF24)
    /**
     * Same value as AccentAmber.
     */
    val AccentAmberText = Color(0xFFFBBF24)
    val AccentGreen     = Color(0xFF34D399)
    val AccentGreenDeep = Color(0xFF22D3A8)
    val AccentEmerald   = Color(0xFF10B981)
    val AccentPurple    = Color(0xFFA78BFA)
    val AccentBlue      = Color(0xFF60A5FA)

    // ─── 浅色背景 ──────────────────────────────────
    val BgRedLight      = Color(0xFF4A1414)
    /**
     * Like BgRedLight, these hold dark shades despite the Light suffix.
     */
    val BgGreenLight    = Color(0xFF064E3B)
    val BgAmberLight    = Color(0xFF422006)
}
