package com.talnozo.circleaccount.ui.pages

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.talnozo.circleaccount.ui.theme.AppColors
import com.talnozo.circleaccount.ui.theme.Palette

/**
 * Top-level vals are built once, so every composition reuses the same lambda. The RowScope
 * receiver fits Row-style content slots.
 */
internal val copyButtonText: @Composable RowScope.() -> Unit = {
    Text("复制账单", color = Palette.textPrimary)
}

internal val deleteBillTitle: @Composable () -> Unit = {
    Text("删除账单")
}

internal val deleteBillMessage: @Composable () -> Unit = {
    Text("删除后无法恢复,确定要继续吗?")
}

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
 * Draws nothing, for slots that require a composable but should stay empty.
 */
internal val emptyContent: @Composable () -> Unit = {}

internal val closeButtonText: @Composable RowScope.() -> Unit = {
    Text("关闭")
}
