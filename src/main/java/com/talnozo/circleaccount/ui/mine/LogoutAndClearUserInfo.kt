/*
 * Logs out, then clears the user JSON state; a throwing logout is swallowed, so the clearing still
 * happens.
 */
package com.talnozo.circleaccount.ui.mine

import androidx.compose.runtime.MutableState
import com.talnozo.circleaccount.data.local.AppContainer

suspend fun logoutAndClearUserInfo(
    container: AppContainer,
    userInfoJson: MutableState<String?>,
) {
    runCatching { container.authRepo.logout() }
    userInfoJson.value = null
}
