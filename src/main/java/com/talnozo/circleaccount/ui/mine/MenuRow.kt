/*
 * Holds one menu entry: icon and title text, an optional badge, and the tap action.
 */
package com.talnozo.circleaccount.ui.mine

private data class MenuRow(val icon: String, val title: String, val badge: String?, val onClick: () -> Unit)
