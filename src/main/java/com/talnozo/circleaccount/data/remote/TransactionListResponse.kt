/*
 * Deserializes one page of transactions; total, page and pageSize take their defaults when the
 * payload omits them.
 */
package com.talnozo.circleaccount.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class TransactionListResponse(
    val list: List<TransactionDto>,
    val total: Int = 0,
    val page: Int = 1,
    val pageSize: Int = 20
)
