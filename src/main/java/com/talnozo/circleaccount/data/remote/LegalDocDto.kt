/*
 * Serializable legal document whose defaults let decoding accept missing keys; an absent version
 * becomes v1.0.
 */
package com.talnozo.circleaccount.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class LegalDocDto(
    val type: String = "",
    val title: String = "",
    val version: String = "v1.0",
    val content: String = "",
    val updated_at: String? = null,
)
