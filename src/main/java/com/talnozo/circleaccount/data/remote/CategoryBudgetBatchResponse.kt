/*
 * Serializable batch response whose defaults let an absent month, items or total decode as empty
 * or zero.
 */
package com.talnozo.circleaccount.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class CategoryBudgetBatchResponse(
    val month: String = "",
    val items: List<CategoryBudgetBatchItem> = emptyList(),
    val total: Double = 0.0
)
