/*
 * Describes a user record that kotlinx.serialization converts to and from a serialized form.
 */
package com.talnozo.circleaccount.data.remote

import kotlinx.serialization.Serializable

/**
 * Only id and nickname must be present when decoding; a missing avatar or phone becomes null, and
 * other missing fields become empty strings.
 */
@Serializable
data class UserDto(
    val id: Int,
    val nickname: String,
    val avatar: String? = null,
    val phone: String? = null,
    val gender: String = "",
    val birthday: String = "",
    val region: String = "",
    val job: String = "",
    val signature: String = "",
)
