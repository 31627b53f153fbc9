/*
 * Carries one reimbursement record through kotlinx serialization, and every field except title has
 * a default.
 */
package com.talnozo.circleaccount.data.remote

import kotlinx.serialization.Serializable

/**
 * Decoding fails when title is absent, while other missing keys fall back to defaults such as
 * status pending.
 */
@Serializable
data class ReimbursementDto(
    val id: Int = 0,
    val title: String,
    val amount: Double = 0.0,
    val occurred_at: String = "",
    val deadline: String = "",
    val project: String = "",
    val note: String = "",
    val receipt_url: String = "",
    val status: String = "pending",
    val enabled: Int = 1
)
