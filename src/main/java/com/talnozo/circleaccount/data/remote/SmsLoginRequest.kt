/*
 * Serializable login body where phone and code are required and deviceId falls back to empty.
 */
package com.talnozo.circleaccount.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class SmsLoginRequest(
    val phone: String,
    val code: String,
    val deviceId: String = ""
)
