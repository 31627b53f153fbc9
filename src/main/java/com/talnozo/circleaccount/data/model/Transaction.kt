/*
 * Records one money movement with amount, type, category, note, a Long date and an optional
 * account name.
 */
package com.talnozo.circleaccount.data.model

data class Transaction(
  val id: Int,
  val amount: Double,
  val type: TxType,
  val category: Category,
  val note: String,
  val date: Long,
  val accountName: String?,
)
