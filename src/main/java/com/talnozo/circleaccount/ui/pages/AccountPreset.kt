package com.talnozo.circleaccount.ui.pages

/**
 * Type is an Int and color a String, unlike AccountItem.
 */
internal data class AccountPreset(
    val name: String,
    val type: Int,
    val icon: String,
    val color: String
)
