/*
 * Serializable response wrapping help article groups with a total count; absent fields decode as
 * an empty list and zero.
 */
package com.talnozo.circleaccount.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class HelpArticlesResponse(
    val list: List<HelpArticleGroup> = emptyList(),
    val total: Int = 0
)
