/*
 * Keeps fixed composable text lambdas, each showing one Chinese caption; the RowScope ones suit
 * button content slots.
 */
package com.talnozo.circleaccount.ui.add

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object AddTransactionLabels {
    /**
     * Typed as RowScope.() -> Unit, the content type of Material3 buttons.
     */
    val confirmButton: @Composable (RowScope.() -> Unit) = {
        Text("确定")
    }

    val cancelButton: @Composable (RowScope.() -> Unit) = {
        Text("取消")
    }

    /**
     * Takes no receiver, so it fits plain () -> Unit slots.
     */
    val selectAccountLabel: @Composable (() -> Unit) = {
        Text("选择账户")
    }

    val cancelButton2: @Composable (RowScope.() -> Unit) = {
        Text("取消")
    }

    val selectTargetAccountLabel: @Composable (() -> Unit) = {
        Text("选择目标账户")
    }

    val cancelButton3: @Composable (RowScope.() -> Unit) = {
        Text("取消")
    }
}
