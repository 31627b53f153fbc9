/*
 * Deletes the given account by id, then clears the pending confirmation and calls reload; a failed
 * delete is caught, so both steps still happen.
 */
package com.talnozo.circleaccount.ui.pages

import androidx.compose.runtime.MutableState
import com.talnozo.circleaccount.data.local.AppContainer
import com.talnozo.circleaccount.data.remote.AccountDto

internal suspend fun accountManageDelete(
    reload: () -> Unit,
    container: AppContainer,
    acc: AccountDto,
    showDeleteConfirm: MutableState<AccountDto?>
) {
    runCatching { container.api.deleteAccount(acc.id) }
    showDeleteConfirm.value = null
    reload()
}
