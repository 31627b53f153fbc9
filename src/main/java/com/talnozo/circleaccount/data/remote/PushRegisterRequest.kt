/*
 * Serializable registration data: an id, plus platform, app version and device model fields that
 * have defaults when not given.
 */
package com.talnozo.circleaccount.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class PushRegisterRequest(
    val registrationId: String,
    val platform: String = "android",
    val appVersion: String = "",
    val deviceModel: String = ""
)
