package com.talnozo.circleaccount.data.remote

import kotlinx.serialization.Serializable

/** Help/FAQ article. */
@Serializable
data class HelpArticleDto(
    val id: Int = 0,
    val category: String = "",
    val question: String = "",
    val answer: String = "",
    val sort: Int = 0,
    val updated_at: String? = null
)
