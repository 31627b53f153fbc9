/*
 * Immutable notification-type record; as a data class it compares by value and supports copy().
 */
package com.talnozo.circleaccount.ui.pages

internal data class NotifTypeItem(
    val key: String,
    val title: String,
    val subtitle: String,
    val defaultEnabled: Boolean
)
