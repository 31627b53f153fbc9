/*
 * Serializable envelope wrapping every ApiService result: status code, message and optional
 * payload.
 */
package com.talnozo.circleaccount.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class ApiResponse<T>(
    val code: Int = 0,
    val msg: String = "ok",
    val data: T? = null
)
