/*
 * Replaces the held recurring list with the server's list.
 */
package com.talnozo.circleaccount.ui.pages

import androidx.compose.runtime.MutableState
import com.talnozo.circleaccount.data.local.AppContainer
import com.talnozo.circleaccount.data.remote.RecurringDto

internal suspend fun reloadRecurring(container: AppContainer, items: MutableState<List<RecurringDto>>) {
    // Any exception leaves the old list untouched, and null data becomes an empty list.
    runCatching { container.api.listRecurring() }.onSuccess { res -> items.value = res.data ?: emptyList() }
}
