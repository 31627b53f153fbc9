/*
 * Serializable holder for help article entries under one category label; both fields fall back to
 * empty when absent.
 */
package com.talnozo.circleaccount.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class HelpArticleGroup(
    val category: String = "",
    val items: List<HelpArticleDto> = emptyList()
)
