/*
 * Refreshes the account list and the summary totals from the API, keeping loading true while the
 * two requests run one after the other; a failure in one leaves the other unaffected.
 */
package com.talnozo.circleaccount.ui.pages

import androidx.compose.runtime.MutableState
import com.talnozo.circleaccount.data.local.AppContainer
import com.talnozo.circleaccount.data.remote.AccountDto

internal suspend fun accountManageReload(
    loading: MutableState<Boolean>,
    container: AppContainer,
    accounts: MutableState<List<AccountDto>>,
    totalAsset: MutableState<Double>,
    totalLiab: MutableState<Double>,
    netAsset: MutableState<Double>
) {
    loading.value = true
    // A failed call keeps the old list, while null data empties it.
    runCatching { container.api.listAccounts() }.onSuccess { r ->
        accounts.value = r.data ?: emptyList()
    }
    runCatching { container.api.accountsSummary() }.onSuccess { r ->
        r.data?.let {
            totalAsset.value = it.totalAsset
            totalLiab.value = it.totalLiability
            netAsset.value = it.netAsset
        }
    }
    loading.value = false
}
