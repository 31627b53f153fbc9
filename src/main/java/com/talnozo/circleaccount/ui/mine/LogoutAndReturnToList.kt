/*
 * Logs out, then resets local state: the app is notified when the context is a CircleApp, the user
 * JSON is cleared and the route returns to List.
 */
package com.talnozo.circleaccount.ui.mine

import androidx.compose.runtime.MutableState
import com.talnozo.circleaccount.CircleApp
import com.talnozo.circleaccount.data.local.AppContainer

internal suspend fun logoutAndReturnToList(
    container: AppContainer,
    userInfoJson: MutableState<String?>,
    route: MutableState<MineRoute>,
) {
    // A failed logout is ignored, so the local steps below still run.
    runCatching { container.authRepo.logout() }
    // Unbinds this device's push alias from the user.
    (container.appContext as? CircleApp)?.onUserLoggedOut()
    userInfoJson.value = null
    route.value = MineRoute.List
}
