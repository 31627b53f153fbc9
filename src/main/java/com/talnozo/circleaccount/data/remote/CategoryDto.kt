/*
 * Serializable category record; only name is required, and toType maps its type string onto
 * TxType.
 */
package com.talnozo.circleaccount.data.remote

import com.talnozo.circleaccount.data.model.TxType
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CategoryDto(
    val id: Int = 0,
    val name: String,
    val icon: String = "more_horiz",
    val color: String = "#009689",
    val type: String = "expense",
    val sort: Int = 0,
    // emoji 字符串（如 "🍜"）
    @SerialName("icon_emoji") val iconEmoji: String? = null,
) {
    /**
     * Any type other than "income", including unknown values, maps to EXPENSE.
     */
    fun toType(): TxType = if (type == "income") TxType.INCOME else TxType.EXPENSE
}
