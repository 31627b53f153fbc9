package com.talnozo.circleaccount.data.remote

import kotlinx.serialization.Serializable

/** 反馈列表响应 */
@Serializable
data class FeedbackListResponse(
    val list: List<FeedbackDto> = emptyList(),
    val total: Int = 0
)
