/*
 * Decoded login reply with a token and user; restore_deletion falls back to false when the key is
 * absent.
 */
package com.talnozo.circleaccount.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class LoginResponse(
    val token: String,
    val user: UserDto,
    val restore_deletion: Boolean = false
)
