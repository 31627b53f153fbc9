/*
 * Saves edits to the account held in editingAccount, keeping its id, type, icon and color and
 * replacing only name and balance, then clears the edit state and reloads.
 */
package com.talnozo.circleaccount.ui.pages

import androidx.compose.runtime.MutableState
import com.talnozo.circleaccount.data.local.AppContainer
import com.talnozo.circleaccount.data.remote.AccountDto
import kotlin.math.absoluteValue

internal suspend fun accountManageUpdate(
    reload: () -> Unit,
    container: AppContainer,
    name: String,
    balance: Double,
    editingAccount: MutableState<AccountDto?>
) {
    runCatching {
        // If no account is being edited, this throws inside runCatching and no request is sent.
        val e = editingAccount.value!!
        // Credit accounts keep a negative balance, as accountManageAdd stores them
        val b = if (e.type == "credit") -(balance.absoluteValue) else balance
        container.api.updateAccount(
            e.id,
            AccountDto(e.id, name, e.type, b, e.icon, e.color)
        )
    }
    editingAccount.value = null
    reload()
}
