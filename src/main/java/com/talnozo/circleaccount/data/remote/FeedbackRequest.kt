package com.talnozo.circleaccount.data.remote

import kotlinx.serialization.Serializable

/** Feedback payload: type, content, contact and image list. */
@Serializable
data class FeedbackRequest(
    val type: String = "suggestion",
    val content: String,
    val contact: String = "",
    val images: List<String> = emptyList()
)
