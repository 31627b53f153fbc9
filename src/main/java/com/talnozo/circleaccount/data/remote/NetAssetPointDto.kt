/*
 * Serializable pair of a month label and a numeric value, one point per month.
 */
package com.talnozo.circleaccount.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class NetAssetPointDto(
    val month: String,
    val value: Double
)
