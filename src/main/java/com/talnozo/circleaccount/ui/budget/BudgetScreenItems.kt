/*
 * Supplies composable row lambdas for the budget screen's lazy list: one empty row for the month
 * view, one for the year view, and a section title. Both empty rows call CategoryBudgetEmpty with
 * the same 16dp horizontal padding. The title text uses Palette colors.
 */
package com.talnozo.circleaccount.ui.budget

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.talnozo.circleaccount.ui.theme.Palette

object BudgetScreenItems {
    /**
     * Passes a 16dp horizontal inset to CategoryBudgetEmpty.
     */
    internal val monthEmptyItem: @Composable LazyItemScope.() -> Unit = {
        CategoryBudgetEmpty(Modifier.padding(horizontal = 16.dp))
    }

    /**
     * This body is identical to monthEmptyItem but is a separate val, so editing one row leaves
     * the other unchanged.
     */
    internal val yearEmptyItem: @Composable LazyItemScope.() -> Unit = {
        CategoryBudgetEmpty(Modifier.padding(horizontal = 16.dp))
    }

    // Section title above the twelve monthly budgets
    internal val monthlyBudgetsTitleItem: @Composable LazyItemScope.() -> Unit = {
        Text(
            "12 \u4e2a\u6708\u9884\u7b97",
            modifier = Modifier.padding(start = 16.dp, top = 16.dp, end = 16.dp, bottom = 8.dp),
            color = Palette.textDark,
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold
        )
    }
}
