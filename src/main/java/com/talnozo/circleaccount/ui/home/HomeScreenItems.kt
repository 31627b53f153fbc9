/*
 * Provides two reusable lazy-list item bodies for the home screen: a fixed 24dp bottom gap and the
 * logged-in empty state.
 */
package com.talnozo.circleaccount.ui.home

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object HomeScreenItems {

    /**
     * Kept as an object val, so every call site passes the same lambda instance.
     */
    internal val bottomSpacerItem: @Composable LazyItemScope.() -> Unit = {
        Spacer(
            modifier = Modifier.height(24.dp),
        )
    }

    internal val emptyStateItem: @Composable LazyItemScope.() -> Unit = {
        LoggedInEmptyState()
    }

}
