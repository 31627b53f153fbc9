/*
 * Refreshes the shown debt list, and any open detail, from the API.
 */
package com.talnozo.circleaccount.ui.pages

import androidx.compose.runtime.MutableState
import com.talnozo.circleaccount.data.local.AppContainer
import com.talnozo.circleaccount.data.remote.DebtDto

internal suspend fun loadDebts(
    container: AppContainer,
    items: MutableState<List<DebtDto>>,
    detailItem: MutableState<DebtDto?>
) {
    // Failures are ignored, leaving both states untouched.
    runCatching { container.api.listDebt() }.onSuccess { r ->
        val data = r.data ?: emptyList()
        items.value = data
        // Matched by id; a selection absent from the new list is kept.
        detailItem.value?.let { sel ->
            detailItem.value = data.find { it.id == sel.id } ?: sel
        }
    }
}
