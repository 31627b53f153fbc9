package com.talnozo.circleaccount.ui.home

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Each item content is held once as a val, so every use shares one lambda instance.
 */
internal object ComposableSingletonsHomeScreenKt {

    internal val `lambda$214656947`: @Composable LazyItemScope.() -> Unit = {
        Spacer(
            modifier = Modifier.height(24.dp),
        )
    }

    internal val `lambda$1852816428`: @Composable LazyItemScope.() -> Unit = {
        LoggedInEmptyState()
    }

}
