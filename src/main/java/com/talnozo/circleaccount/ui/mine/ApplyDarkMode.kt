package com.talnozo.circleaccount.ui.mine

import com.talnozo.circleaccount.data.local.AppContainer

/**
 * enabled is the new dark-mode flag, passed straight to the container.
 */
suspend fun applyDarkMode(
    container: AppContainer,
    enabled: Boolean,
) {
    container.setDarkMode(enabled)
}
