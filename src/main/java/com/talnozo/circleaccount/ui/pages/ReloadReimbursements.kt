/*
 * Refetches reimbursements from the API into shared list state and refreshes any open detail item
 * from the new list.
 */
package com.talnozo.circleaccount.ui.pages

import androidx.compose.runtime.MutableState
import com.talnozo.circleaccount.data.local.AppContainer
import com.talnozo.circleaccount.data.remote.ReimbursementDto

internal suspend fun reloadReimbursements(
    container: AppContainer,
    items: MutableState<List<ReimbursementDto>>,
    detailItem: MutableState<ReimbursementDto?>
) {
    // A thrown failure is swallowed, so both states keep their previous values.
    runCatching { container.api.listReimbursement() }.onSuccess { resp ->
        val list = resp.data ?: emptyList()
        items.value = list
        // Keep the open detail item in sync with the refreshed list
        detailItem.value?.let { cur ->
            detailItem.value = list.find { it.id == cur.id } ?: cur
        }
    }
}
