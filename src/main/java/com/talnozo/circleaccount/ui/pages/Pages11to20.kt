package com.talnozo.circleaccount.ui.pages

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.talnozo.circleaccount.ui.theme.AppColors
import com.talnozo.circleaccount.ui.theme.Palette

/**
 * Held as a top-level value, so every use shares one lambda instance. The RowScope receiver fits
 * button content slots.
 */
internal val deleteRedTextButton: @Composable RowScope.() -> Unit = { Text("删除", color = AppColors.accentRed) }

internal val cancelTextButton: @Composable RowScope.() -> Unit = { Text("取消") }

internal val deleteCycleBillTitle: @Composable () -> Unit = { Text("删除周期账单") }

/**
 * Renders exactly like deleteRedTextButton; the two are separate instances.
 */
internal val deleteRedTextButton2: @Composable RowScope.() -> Unit = { Text("删除", color = AppColors.accentRed) }

internal val cancelTextButton2: @Composable RowScope.() -> Unit = { Text("取消") }

internal val deleteAccountTitle: @Composable () -> Unit = { Text("删除账户") }

/**
 * The contentDescription is what accessibility services announce for this otherwise text-less back
 * icon.
 */
internal val backIcon: @Composable () -> Unit = { Icon(Icons.Filled.ChevronLeft, contentDescription = "返回", tint = Palette.textPrimary) }

internal val confirmTextButton: @Composable RowScope.() -> Unit = { Text("确定") }

internal val cancelTextButton3: @Composable RowScope.() -> Unit = { Text("取消") }

internal val cancelTextButton4: @Composable RowScope.() -> Unit = { Text("取消") }

internal val selectAccountTitle: @Composable () -> Unit = { Text("选择账户") }

internal val cancelTextButton5: @Composable RowScope.() -> Unit = { Text("取消") }

internal val selectCategoryTitle: @Composable () -> Unit = { Text("选择分类") }

/**
 * Unlike confirmTextButton, this one takes AppColors.primary.
 */
internal val confirmPrimaryTextButton: @Composable RowScope.() -> Unit = { Text("确定", color = AppColors.primary) }

internal val cancelTextButton6: @Composable RowScope.() -> Unit = { Text("取消") }

internal val confirmTextButton2: @Composable RowScope.() -> Unit = { Text("确定") }

internal val cancelTextButton7: @Composable RowScope.() -> Unit = { Text("取消") }

internal val confirmTextButton3: @Composable RowScope.() -> Unit = { Text("确定") }

internal val cancelTextButton8: @Composable RowScope.() -> Unit = { Text("取消") }
