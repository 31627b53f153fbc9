/*
 * Serializable login payload; callers must supply phone and password, while deviceId may be
 * omitted.
 */
package com.talnozo.circleaccount.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class LoginRequest(val phone: String, val password: String, val deviceId: String = "")
