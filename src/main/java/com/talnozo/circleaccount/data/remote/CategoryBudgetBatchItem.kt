/*
 * Serializable category_id and amount pair; no defaults, so decoding requires both fields.
 */
package com.talnozo.circleaccount.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class CategoryBudgetBatchItem(
    val category_id: Int,
    val amount: Double,
)
