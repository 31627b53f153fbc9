/*
 * Serializable trend point pairing a date string with an amount; both fields are required.
 */
package com.talnozo.circleaccount.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class TrendPointDto(
    val date: String,
    val amount: Double
)
