/*
 * Request body for creating a transaction; only type and amount must be supplied.
 */
package com.talnozo.circleaccount.data.remote

import kotlinx.serialization.Serializable

/**
 * The default date is epoch seconds, not milliseconds, taken when each instance is built.
 */
@Serializable
data class TransactionCreateRequest(
    val type: String,
    val categoryId: Int = 0,
    val amount: Double,
    val note: String = "",
    val date: Long = System.currentTimeMillis() / 1000,
    val accountName: String = "",
    val accountId: Int = 0,
    val toAccountId: Int = 0,
)
