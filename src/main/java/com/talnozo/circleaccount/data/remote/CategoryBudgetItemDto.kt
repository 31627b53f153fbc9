/*
 * Models one category's budget entry for kotlinx.serialization; absent fields fall back to the
 * declared defaults.
 */
package com.talnozo.circleaccount.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class CategoryBudgetItemDto(
    val category_id: Int = 0,
    val category_name: String = "",
    val icon: String = "more_horiz",
    val icon_emoji: String = "",
    val color: String = "#009689",
    val amount: Double = 0.0,
    val used: Double = 0.0,
)
