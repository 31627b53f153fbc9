/*
 * Holds one account as a kotlinx-serializable record; only name is required, and the other fields
 * fall back to their defaults when absent from decoded input.
 */
package com.talnozo.circleaccount.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class AccountDto(
    val id: Int = 0,
    val name: String,
    val type: String = "cash",
    val balance: Double = 0.0,
    val icon: String = "wallet",
    val color: String = "#009689"
)
