/*
 * Defines three composable lambdas kept as properties of one internal object, so callers pass the
 * same instance as slot content instead of writing a new lambda each time; the two label lambdas
 * take a RowScope receiver, so they can only be invoked from within a RowScope.
 */
package com.talnozo.circleaccount.ui.common

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.talnozo.circleaccount.ui.theme.AppColors
import com.talnozo.circleaccount.ui.theme.Palette

// Shared composable lambdas used by the common views (back icon, confirm and cancel button labels).
internal object CommonViewsLabels {
    /**
     * contentDescription is null, so accessibility services announce nothing for this icon on its
     * own.
     */
    internal val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.ChevronLeft,
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            tint = Palette.textPrimary
        )
    }

    internal val confirmLabel: @Composable RowScope.() -> Unit = {
        Text(
            "\u786e\u5b9a",
            color = AppColors.primary,
            fontWeight = FontWeight.Medium
        )
    }

    /**
     * Uses the secondary text color at the default weight, which sets it apart from confirmLabel's
     * primary color and medium weight.
     */
    internal val cancelLabel: @Composable RowScope.() -> Unit = {
        Text(
            "\u53d6\u6d88",
            color = Palette.textSecondary
        )
    }
}
