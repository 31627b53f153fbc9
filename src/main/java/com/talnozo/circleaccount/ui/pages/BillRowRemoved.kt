/*
 * Immutable record of one bill: icon, name, time, account, amount and income flag.
 */
package com.talnozo.circleaccount.ui.pages

data class BillRowRemoved(
    val icon: String,
    val name: String,
    val time: String,
    val account: String,
    val amount: Double,
    val isIncome: Boolean
)
