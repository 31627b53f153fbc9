/*
 * Holds one serializable debt record; every property has a default, so decoding tolerates missing
 * fields, and settled and enabled are stored as Int.
 */
package com.talnozo.circleaccount.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class DebtDto(
    val id: Int = 0,
    val direction: String = "lent",
    val person_name: String = "",
    val contact: String = "",
    val amount: Double = 0.0,
    val lent_at: String = "",
    val deadline: String = "",
    val note: String = "",
    val settled: Int = 0,
    val enabled: Int = 1,
)
