/*
 * Push registration reply, decoded by kotlinx.serialization; any absent JSON key takes its
 * property's default.
 */
package com.talnozo.circleaccount.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class PushRegisterResponse(
    val device_id: Int = 0,
    val registration_id: String = "",
    val jpush_enabled: Boolean = false
)
