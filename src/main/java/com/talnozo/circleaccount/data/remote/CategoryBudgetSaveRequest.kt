/*
 * Serializable request carrying a month, category id and amount; none has a default, so each must
 * be supplied.
 */
package com.talnozo.circleaccount.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class CategoryBudgetSaveRequest(
    val month: String,
    val category_id: Int,
    val amount: Double
)
