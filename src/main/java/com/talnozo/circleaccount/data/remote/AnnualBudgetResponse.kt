/*
 * Yearly budget payload: absent JSON keys fall back to zero or an empty month list.
 */
package com.talnozo.circleaccount.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class AnnualBudgetResponse(
    val year: Int = 0,
    val months: List<AnnualMonthDto> = emptyList(),
    val ytd: Double = 0.0,
    val annual: Double = 0.0
)
