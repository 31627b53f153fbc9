/*
 * Resolves each named UI color at composition time by reading LocalIsDarkMode and returning the
 * matching value from DarkAppColors when it is true, or from AppColors otherwise. Each getter is
 * @Composable because it reads the composition local, so these properties can only be read inside
 * composition, and readers pick up the other set when the local changes.
 */
package com.talnozo.circleaccount.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * 当前生效的配色对象，按 LocalIsDarkMode 自动切换。
 * 下面的代码引用 Palette.xxx 即可在深浅模式之间自由切换。
 */
object Palette {
    /**
     * Custom getters rather than stored values: every access re-reads the local, so no color is
     * cached across a mode switch; for example, with LocalIsDarkMode true, bgPrimary yields
     * DarkAppColors.bgPrimary.
     */
    val bgPrimary: Color @Composable get() = if (LocalIsDarkMode.current) DarkAppColors.bgPrimary else AppColors.bgPrimary
    val bgSecondary: Color @Composable get() = if (LocalIsDarkMode.current) DarkAppColors.bgSecondary else AppColors.bgSecondary
    val bgTertiary: Color @Composable get() = if (LocalIsDarkMode.current) DarkAppColors.bgTertiary else AppColors.bgTertiary
    val bgCard: Color @Composable get() = if (LocalIsDarkMode.current) DarkAppColors.bgCard else AppColors.bgCard
    val divider: Color @Composable get() = if (LocalIsDarkMode.current) DarkAppColors.divider else AppColors.divider
    val border: Color @Composable get() = if (LocalIsDarkMode.current) DarkAppColors.border else AppColors.border
    val textPrimary: Color @Composable get() = if (LocalIsDarkMode.current) DarkAppColors.textPrimary else AppColors.textPrimary
    val textSecondary: Color @Composable get() = if (LocalIsDarkMode.current) DarkAppColors.textSecondary else AppColors.textSecondary
    val textTertiary: Color @Composable get() = if (LocalIsDarkMode.current) DarkAppColors.textTertiary else AppColors.textTertiary
    val textMuted: Color @Composable get() = if (LocalIsDarkMode.current) DarkAppColors.textMuted else AppColors.textMuted
    val textDark: Color @Composable get() = if (LocalIsDarkMode.current) DarkAppColors.textDark else AppColors.textDark
    /**
     * Accent colors switch with the mode too, so an accent can differ between light and dark.
     */
    val accentRed: Color @Composable get() = if (LocalIsDarkMode.current) DarkAppColors.accentRed else AppColors.accentRed
    val accentGreenDeep: Color @Composable get() = if (LocalIsDarkMode.current) DarkAppColors.accentGreenDeep else AppColors.accentGreenDeep
}
