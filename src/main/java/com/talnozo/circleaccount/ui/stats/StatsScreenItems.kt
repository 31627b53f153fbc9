/*
 * Supplies fixed-height Spacer content lambdas for LazyItemScope items, each held as a val so
 * every use passes the same lambda object; the top one is 8.dp and the rest are 16.dp.
 */
package com.talnozo.circleaccount.ui.stats

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object StatsScreenItems {
    internal val topSpacerItem: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(8.dp))
    }

    /**
     * The four 16.dp entries have identical bodies but remain separate vals, so one gap can be
     * resized without changing the others.
     */
    internal val spacerAfterTotalItem: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(16.dp))
    }

    internal val spacerAfterBudgetItem: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(16.dp))
    }

    internal val spacerAfterDistributionItem: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(16.dp))
    }

    internal val bottomSpacerItem: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(16.dp))
    }
}
