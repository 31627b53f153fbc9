/*
 * Supplies a fixed list of four default shortcuts, in the order given, each tinted with a hue at
 * alpha 0.13.
 */
package com.talnozo.circleaccount.data.model

import androidx.compose.ui.graphics.Color

object QuickActions {
  val figmaDefaults = listOf(
    QuickAction("房贷计算器", "🏠", Color(0xFF3B82F6).copy(0.13f)),
    QuickAction("我的账户", "💳", Color(0xFFEC4899).copy(0.13f)),
    QuickAction("汇率换算", "💱", Color(0xFFEF4444).copy(0.13f)),
    QuickAction("周期记账", "📅", Color(0xFFF59E0B).copy(0.13f))
  )
}
