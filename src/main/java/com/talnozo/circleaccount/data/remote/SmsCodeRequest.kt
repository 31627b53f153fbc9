/*
 * Serializable request body holding a single required phone string for an SMS code request.
 */
package com.talnozo.circleaccount.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class SmsCodeRequest(
    val phone: String
)
