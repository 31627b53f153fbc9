package com.talnozo.circleaccount.ui.pages

/**
 * File-private; type is an Int and color a String, unlike AccountItem.
 */
private data class AccountPreset(
    val name: String,
    val type: Int,
    val icon: String,
    val color: String
)
