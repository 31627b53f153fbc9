/*
 * Serializable payload with phone and code; callers may leave nickname out.
 */
package com.talnozo.circleaccount.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class SmsRegisterRequest(
    val phone: String,
    val code: String,
    val nickname: String = ""
)
