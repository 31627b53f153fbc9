/*
 * Top-level composable lambdas that render short fixed text labels; each is built once and reused
 * rather than recreated on recomposition. The RowScope receiver lets most of them fill row-shaped
 * slot parameters. Save and confirm labels use the primary color, the delete-account label uses the
 * red accent, and cancel labels keep the default text color.
 */
package com.talnozo.circleaccount.ui.mine

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.talnozo.circleaccount.ui.theme.AppColors

internal val editNicknameLabel: @Composable () -> Unit = {
    Text("修改昵称")
}

internal val saveLabel: @Composable RowScope.() -> Unit = {
    Text("保存", color = AppColors.primary)
}

internal val cancelLabel: @Composable RowScope.() -> Unit = {
    Text("取消")
}

internal val confirmLabel: @Composable RowScope.() -> Unit = {
    Text("确定", color = AppColors.primary)
}

internal val cancelDialogLabel: @Composable RowScope.() -> Unit = {
    Text("取消")
}

internal val saveDialogLabel: @Composable RowScope.() -> Unit = {
    Text("保存", color = AppColors.primary)
}

internal val cancelSheetLabel: @Composable RowScope.() -> Unit = {
    Text("取消")
}

/**
 * Renders nothing, for slots that need content but should stay blank.
 */
internal val emptyContent: @Composable () -> Unit = {}

internal val cancelPickerLabel: @Composable RowScope.() -> Unit = {
    Text("取消")
}

internal val cancelMenuLabel: @Composable RowScope.() -> Unit = {
    Text("取消")
}

internal val deleteAccountLabel: @Composable () -> Unit = {
    Text("注销账号", color = AppColors.accentRed)
}
