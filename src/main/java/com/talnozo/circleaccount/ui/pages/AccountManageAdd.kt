/*
 * Sends a new account to the API, then closes the sheet and calls reload whether or not the
 * request succeeded.
 */
package com.talnozo.circleaccount.ui.pages

import androidx.compose.runtime.MutableState
import com.talnozo.circleaccount.data.local.AppContainer
import com.talnozo.circleaccount.data.remote.AccountDto
import kotlin.math.absoluteValue

internal suspend fun accountManageAdd(
    reload: () -> Unit,
    container: AppContainer,
    name: String,
    type: Int,
    icon: String,
    color: String,
    balance: Double,
    showSheet: MutableState<Boolean>
) {
    // Only 0 gives cash and any other value gives credit, so type 1 with 250.0 sends -250.0, while
    // type 0 with -250.0 sends 250.0.
    val typeStr = if (type == 0) "cash" else "credit"
    // Credit accounts are stored with a negative balance
    val finalBalance = if (typeStr == "credit") -(balance.absoluteValue) else balance.absoluteValue
    runCatching {
        container.api.addAccount(
            AccountDto(
                name = name,
                type = typeStr,
                balance = finalBalance,
                icon = icon,
                color = color
            )
        )
    }
    showSheet.value = false
    reload()
}
