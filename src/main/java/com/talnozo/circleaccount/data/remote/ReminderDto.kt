/*
 * Serializable reminder record; each field has a default, so JSON that omits a field still
 * decodes.
 */
package com.talnozo.circleaccount.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class ReminderDto(
    val id: Int = 0,
    val title: String = "",
    val time: String = "20:00",
    val repeat: String = "daily",
    val enabled: Int = 1
)
