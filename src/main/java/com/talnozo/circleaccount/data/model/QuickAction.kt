/*
 * Describes one shortcut entry by its title, icon text and color.
 */
package com.talnozo.circleaccount.data.model

import androidx.compose.ui.graphics.Color

data class QuickAction(
  val title: String,
  val icon: String,
  val color: Color,
)
