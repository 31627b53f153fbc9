/*
 * Supplies fixed Compose text slots for a dialog that confirms leaving the app: two row-scoped
 * button labels, a title and a warning body. Each is a @JvmField lambda, so callers share one
 * instance.
 */
package com.talnozo.circleaccount.ui.legal

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.talnozo.circleaccount.ui.theme.AppColors

internal object ExitDialogTexts {
    /**
     * Only this label sets a color; the other texts use the theme's default.
     */
    @JvmField
    val exitAppLabel: @Composable RowScope.() -> Unit =
        {
            Text(
                "退出 App",
                color = AppColors.accentRed
            )
        }

    @JvmField
    val reconsiderLabel: @Composable RowScope.() -> Unit =
        { Text("再想想") }

    @JvmField
    val confirmExitTitle: @Composable () -> Unit =
        { Text("确认退出?") }

    @JvmField
    val exitWarningText: @Composable () -> Unit =
        {
            Text(
                "您需要同意协议才能使用圈记账的所有功能。\n继续操作将退出 App。"
            )
        }

}
