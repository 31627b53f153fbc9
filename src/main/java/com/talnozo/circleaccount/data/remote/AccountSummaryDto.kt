/*
 * Holds asset, liability and net asset totals, each defaulting to zero when missing from decoded
 * input.
 */
package com.talnozo.circleaccount.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class AccountSummaryDto(
    val totalAsset: Double = 0.0,
    val totalLiability: Double = 0.0,
    val netAsset: Double = 0.0
)
