/*
 * Holds one menu entry: icon and title text, an optional badge, and the tap action.
 */
package com.talnozo.circleaccount.ui.mine

internal data class MenuRow(val icon: String, val title: String, val badge: String?, val onClick: () -> Unit)
