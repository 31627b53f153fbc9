/*
 * Decoded reply; absent fields default to an empty grace_until and false in_grace.
 */
package com.talnozo.circleaccount.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class DeleteAccountResponse(
    val grace_until: String = "",
    val in_grace: Boolean = false,
)
