/*
 * Applies the app's look to a Compose tree. A dark flag picks one of two fixed Material3 color
 * schemes. A side effect then recolours the hosting Activity's status bar. The same flag is
 * published through LocalIsDarkMode, and the content is wrapped in MaterialTheme with AppShapes
 * and AppTypography. Both schemes map the same sixteen roles, so components read the same slots in
 * either mode and only the values differ.
 */
package com.talnozo.circleaccount.ui.theme

import android.app.Activity
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

// ── Light scheme ─────────────────────────────────────────────────────────────
private val LightColors = lightColorScheme(
    primary                = AppColors.primary,
    onPrimary              = AppColors.bgCard,
    primaryContainer       = AppColors.primaryBg,
    onPrimaryContainer     = AppColors.primaryDeepest,
    secondary              = AppColors.accentAmber,
    onSecondary            = AppColors.bgCard,
    background             = AppColors.bgPrimary,
    onBackground           = AppColors.textPrimary,
    surface                = AppColors.bgCard,
    onSurface              = AppColors.textPrimary,
    surfaceVariant         = AppColors.bgSecondary,
    onSurfaceVariant       = AppColors.textSecondary,
    error                  = AppColors.accentRed,
    onError                = AppColors.bgCard,
    outline                = AppColors.border,
    outlineVariant         = AppColors.divider,
)

// ── Dark scheme ──────────────────────────────────────────────────────────────
private val DarkColors = darkColorScheme(
    primary                = DarkAppColors.primary,
    onPrimary              = DarkAppColors.bgCard,
    primaryContainer       = DarkAppColors.primaryBg,
    onPrimaryContainer     = DarkAppColors.primaryTint,
    secondary              = DarkAppColors.accentAmber,
    onSecondary            = DarkAppColors.bgCard,
    background             = DarkAppColors.bgPrimary,
    onBackground           = DarkAppColors.textPrimary,
    surface                = DarkAppColors.bgCard,
    onSurface              = DarkAppColors.textPrimary,
    surfaceVariant         = DarkAppColors.bgSecondary,
    onSurfaceVariant       = DarkAppColors.textSecondary,
    error                  = DarkAppColors.accentRed,
    onError                = DarkAppColors.bgCard,
    outline                = DarkAppColors.border,
    outlineVariant         = DarkAppColors.divider,
)

// ── CompositionLocal for components that need explicit dark detection ─────────
val LocalIsDarkMode = staticCompositionLocalOf { false }

/**
 * darkTheme defaults to isSystemInDarkTheme(), which is read during composition, so the theme
 * follows a system mode change on recomposition; passing a value forces one mode regardless of the
 * system.
 */
@Composable
fun CircleaccountTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    // The schemes are built once at file level, so switching modes swaps references rather than
    // allocating a new scheme.
    val colorScheme = if (darkTheme) DarkColors else LightColors

    val view = LocalView.current
    // In the layout preview isInEditMode is true and the context is not an Activity with a real
    // window, so the window work is skipped there.
    if (!view.isInEditMode) {
        // SideEffect runs after every successful composition, so the bar colour is reapplied
        // whenever darkTheme changes and never from an abandoned composition.
        SideEffect {
            // This assumes the view's context is an Activity; any other context makes the cast
            // throw ClassCastException.
            val window = (view.context as Activity).window
            // Update status bar to match current bg
            window.statusBarColor = if (darkTheme) {
                // In dark mode the status bar blends into the page background.
                DarkAppColors.bgPrimary.toArgb()
            } else {
                // In light mode the bar uses primaryDark rather than the light background, giving
                // a coloured strip above the content.
                AppColors.primaryDark.toArgb()
            }
            // Both bar colours are dark, so the status bar icons stay light in either mode.
            WindowCompat.getInsetsController(window, view).isAppearanceLightStatusBars = false
        }
    }

    // A static CompositionLocal recomposes the whole content subtree when its value changes
    // instead of tracking readers, which suits a flag that changes only on a mode switch.
    CompositionLocalProvider(LocalIsDarkMode provides darkTheme) {
        MaterialTheme(
            colorScheme = colorScheme,
            shapes = AppShapes,
            typography = AppTypography,
            content = content
        )
    }
}
