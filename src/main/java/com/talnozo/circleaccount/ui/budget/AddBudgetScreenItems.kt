/*
 * Builds fixed rows for the lazy list on the budget-adding screen. Each row is a composable lambda
 * with a LazyItemScope receiver, so a list builder can pass it straight to an item slot. The rows
 * are spacers, an intro card, a loading placeholder and an empty-state card. None of them takes
 * parameters or holds state, so the caller decides which rows appear and in what order. Colors
 * come from the AppColors and Palette theme objects.
 */
package com.talnozo.circleaccount.ui.budget

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.talnozo.circleaccount.ui.theme.AppColors
import com.talnozo.circleaccount.ui.theme.Palette

object AddBudgetScreenItems {
    /**
     * Adds an 8dp gap before the first visible row. Because it is a val in an object, the lambda
     * is created once and the same instance is reused on every composition.
     */
    internal val topSpacerItem: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(8.dp))
    }

    // Header card explaining how budgets per category work
    internal val introCardItem: @Composable LazyItemScope.() -> Unit = {
        Column(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .background(AppColors.primaryBg)
                .padding(12.dp)
        ) {
            // This title line is 13sp, semibold and in primaryDeep, so it stands above the 11sp
            // primaryDark line below it.
            Text(
                "\u6309\u5206\u7c7b\u8bbe\u7f6e\u672c\u6708\u9884\u7b97",
                color = AppColors.primaryDeep,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold
            )
            // The 2dp gap keeps the two text lines grouped tightly inside the card's 12dp padding.
            Spacer(Modifier.height(2.dp))
            Text(
                "\u7559\u7a7a = \u4e0d\u8bbe\u4e0a\u9650 \u00b7 \u603b\u989d = \u5404\u5206\u7c7b\u4e4b\u548c \u00b7 \u5e74\u5ea6 = 12 \u4e2a\u6708\u81ea\u52a8\u6c47\u603b",
                color = AppColors.primaryDark,
                fontSize = 11.sp
            )
        }
    }

    /**
     * Adds 12dp of space between the intro card and the rows that follow it.
     */
    internal val introSpacerItem: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(12.dp))
    }

    // Shown while categories are still loading
    internal val loadingItem: @Composable LazyItemScope.() -> Unit = {
        Box(
            Modifier
                .fillMaxWidth()
                .padding(40.dp),
            contentAlignment = Alignment.Center
        ) {
            // The Box fills the width, has 40dp of padding on every side and centers its content,
            // so this muted 13sp label sits in the middle of a tall, otherwise empty area.
            Text(
                "\u52a0\u8f7d\u5206\u7c7b\u4e2d\u2026",
                color = Palette.textMuted,
                fontSize = 13.sp
            )
        }
    }

    // Empty state when there are no expense categories
    internal val noCategoriesItem: @Composable LazyItemScope.() -> Unit = {
        Column(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .background(Palette.bgCard)
                .padding(horizontal = 24.dp, vertical = 32.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The 32sp glyph is written as a UTF-16 surrogate-pair escape, and the two halves must
            // stay together to form one character.
            Text("\ud83d\udcca", fontSize = 32.sp)
            // An 8dp gap separates the glyph from the bold heading below it.
            Spacer(Modifier.height(8.dp))
            Text(
                "\u6682\u65e0\u652f\u51fa\u5206\u7c7b",
                color = Palette.textDark,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold
            )
            // A smaller 4dp gap ties the 12sp muted hint to the heading above it.
            Spacer(Modifier.height(4.dp))
            Text(
                "\u6b63\u5728\u4e3a\u4f60\u52a0\u8f7d\u9ed8\u8ba4\u5206\u7c7b,\u8bf7\u7a0d\u540e\u518d\u8bd5",
                color = Palette.textMuted,
                fontSize = 12.sp
            )
        }
    }

    /**
     * Adds 12dp of space after the last row of the list.
     */
    internal val listEndSpacerItem: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(12.dp))
    }
}
