package com.talnozo.circleaccount.data.remote

import kotlinx.serialization.Serializable

/** API 返回的反馈列表项 */
@Serializable
data class FeedbackDto(
    val id: Int = 0,
    val type: String = "",
    val content: String = "",
    val contact: String = "",
    val status: Int = 0,
    val created_at: String = "",
    val reply: String? = null,
    val replied_at: String? = null
)
