/*
 * Holds one category's id, name, amount and color string as a kotlinx-serializable record.
 */
package com.talnozo.circleaccount.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class CategoryStatDto(
    val categoryId: Int,
    val name: String,
    val amount: Double,
    val color: String,
)
