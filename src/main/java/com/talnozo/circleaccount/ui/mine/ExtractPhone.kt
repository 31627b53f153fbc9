package com.talnozo.circleaccount.ui.mine

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * The "phone" of a stored user JSON; null when the key is missing, JSON null or blank. Throws when
 * the text is not a JSON object.
 */
fun extractPhone(json: String): String? =
    Json.parseToJsonElement(json).jsonObject["phone"]?.jsonPrimitive?.contentOrNull?.takeIf { it.isNotBlank() }
