/*
 * Serializable list response; any field missing from decoded JSON takes its default of empty
 * string, empty list or zero.
 */
package com.talnozo.circleaccount.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class CategoryBudgetListResponse(
    val month: String = "",
    val list: List<CategoryBudgetItemDto> = emptyList(),
    val total: Double = 0.0,
    val count: Int = 0
)
