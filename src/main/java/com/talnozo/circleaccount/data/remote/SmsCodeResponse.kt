/*
 * Serializable response whose fields all have defaults, so absent keys decode as empty strings or
 * zero.
 */
package com.talnozo.circleaccount.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class SmsCodeResponse(
    val code: String = "",
    val expire: Int = 0,
    val debug: String = "",
    val notice: String = ""
)
