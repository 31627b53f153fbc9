/*
 * Serializable avatar upload reply; missing size or mime fields decode to their defaults.
 */
package com.talnozo.circleaccount.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class AvatarUploadResponse(
    val url: String,
    val size: Long = 0,
    val mime: String = "",
)
