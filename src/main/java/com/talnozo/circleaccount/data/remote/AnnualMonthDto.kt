/*
 * One month's entry: decoding needs month, while a missing amount becomes 0.0.
 */
package com.talnozo.circleaccount.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class AnnualMonthDto(
    val month: String,
    val amount: Double = 0.0
)
