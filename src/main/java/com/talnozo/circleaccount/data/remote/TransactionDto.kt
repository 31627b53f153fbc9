/*
 * Holds one transaction record for kotlinx.serialization, where defaults let the category display,
 * note, account and transfer-target fields be missing from decoded input.
 */
package com.talnozo.circleaccount.data.remote

import kotlinx.serialization.Serializable

/**
 * Decoding fails without id, amount, type, categoryId, categoryName and date, which have no
 * defaults; accountName is the only field that accepts null.
 */
@Serializable
data class TransactionDto(
    val id: Int,
    val amount: Double,
    val type: String,
    val categoryId: Int,
    val categoryName: String,
    val categoryIcon: String = "",
    val categoryIconEmoji: String = "",
    val categoryColor: String = "#F97316",
    val note: String = "",
    val date: Long,
    val accountId: Int = 0,
    val accountName: String? = null,
    val accountType: String = "",
    val toAccountId: Int = 0,
    val toAccountName: String = ""
)
