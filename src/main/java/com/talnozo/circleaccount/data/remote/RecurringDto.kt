/*
 * Decodes a recurring-entry JSON object into a value class whose every field has a default, so
 * absent keys take those defaults. The amount is kept as raw JSON and converted to a Double on
 * each read.
 */
package com.talnozo.circleaccount.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive

@Serializable
data class RecurringDto(
    val id: Int = 0,
    val name: String = "",
    val period: String = "monthly",
    @SerialName("next_date") val nextDate: String? = null,
    val account: String = "",
    @SerialName("amount") val amountRaw: JsonElement = JsonPrimitive(0.0),
    val type: String = "expense",
    val icon: String = "💰",
    val color: String = "#009689",
    val enabled: Int = 1
) {
    // The server may send the amount as a number or as a quoted string; anything unparsable counts as 0.0.
    val amount: Double
        get() = runCatching {
            // JsonNull is also a JsonPrimitive, and its content "null" fails to parse, giving 0.0.
            if (amountRaw is JsonPrimitive) {
                // Both branches parse content alike: quoted "12.5" and bare 12.5 both give 12.5.
                if (amountRaw.isString) {
                    amountRaw.content.toDoubleOrNull() ?: 0.0
                } else {
                    amountRaw.content.toDoubleOrNull() ?: 0.0
                }
            } else {
                // JSON objects and arrays land here.
                0.0
            }
        }.getOrDefault(0.0)
}
