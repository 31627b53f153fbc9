/*
 * Serializable monthly budget: month kept as text, amount as Double, both required.
 */
package com.talnozo.circleaccount.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class BudgetDto(
    val month: String,
    val amount: Double,
)
