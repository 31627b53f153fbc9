/*
 * Serializable batch payload: one month string plus its per-category budget items.
 */
package com.talnozo.circleaccount.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class CategoryBudgetBatchRequest(
    val month: String,
    val items: List<CategoryBudgetBatchItem>
)
