package com.talnozo.circleaccount.ui.mine

import com.talnozo.circleaccount.data.local.AppContainer

/**
 * v is the new dark-mode flag, passed straight to the container.
 */
suspend fun applyDarkMode(
    container: AppContainer,
    v: Boolean,
) {
    container.setDarkMode(v)
}
