/*
 * Defines fixed composable lambdas for dialog titles, messages, button labels and a back icon, so
 * pages can pass them straight into slot parameters. Lambdas with a RowScope receiver fit button
 * content slots, and plain ones fit title and text slots. As top-level vals, each lambda is
 * created once and shared by every caller.
 */
package com.talnozo.circleaccount.ui.pages

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.talnozo.circleaccount.ui.theme.AppColors
import com.talnozo.circleaccount.ui.theme.Palette

internal val copyButtonText: @Composable RowScope.() -> Unit = {
    Text("复制账单", color = Palette.textPrimary)
}

internal val deleteBillTitle: @Composable () -> Unit = {
    Text("删除账单")
}

internal val deleteBillMessage: @Composable () -> Unit = {
    Text("删除后无法恢复,确定要继续吗?")
}

/**
 * The red text marks the destructive action.
 */
internal val deleteButtonText: @Composable RowScope.() -> Unit = {
    Text("删除", color = AppColors.accentRed)
}

internal val cancelButtonText: @Composable RowScope.() -> Unit = {
    Text("取消")
}

internal val alertTitle: @Composable () -> Unit = {
    Text("提示")
}

internal val okButtonText: @Composable RowScope.() -> Unit = {
    Text("好的")
}

internal val saveButtonText: @Composable RowScope.() -> Unit = {
    Text("保存", color = Color.White)
}

/**
 * Fills a required slot that should show nothing.
 */
internal val emptyContent: @Composable () -> Unit = {}

internal val closeButtonText: @Composable RowScope.() -> Unit = {
    Text("关闭")
}

internal val deleteCycleBillTitle: @Composable () -> Unit = { Text("删除周期账单") }

internal val deleteAccountTitle: @Composable () -> Unit = { Text("删除账户") }

/**
 * This chevron uses the primary text tint, unlike the dark-tinted arrow in legalDocBackIcon.
 */
internal val backIcon: @Composable () -> Unit = { Icon(Icons.Filled.ChevronLeft, contentDescription = "返回", tint = Palette.textPrimary) }

internal val confirmTextButton: @Composable RowScope.() -> Unit = { Text("确定") }

internal val selectAccountTitle: @Composable () -> Unit = { Text("选择账户") }

internal val selectCategoryTitle: @Composable () -> Unit = { Text("选择分类") }

/**
 * It shows the same label as confirmTextButton but in the primary color.
 */
internal val confirmPrimaryTextButton: @Composable RowScope.() -> Unit = { Text("确定", color = AppColors.primary) }
