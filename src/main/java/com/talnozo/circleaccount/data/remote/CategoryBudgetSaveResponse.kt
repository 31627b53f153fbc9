/*
 * Decodes the reply to saving a category budget; absent fields fall back to empty or zero.
 */
package com.talnozo.circleaccount.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class CategoryBudgetSaveResponse(
    val month: String = "",
    val category_id: Int = 0,
    val amount: Double = 0.0,
    val total: Double = 0.0,
)
