/*
 * Wraps a list of category ids for kotlinx serialization, which keeps the list's order.
 */
package com.talnozo.circleaccount.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class CategorySortRequest(val ids: List<Int>)
