/*
 * Marks a record as expense, income or transfer, and CategoryDefaults defines categories for only
 * the first two.
 */
package com.talnozo.circleaccount.data.model

enum class TxType { EXPENSE, INCOME, TRANSFER }
