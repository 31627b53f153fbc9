/*
 * Deletes one recurring item through the API, then clears the pending delete and starts a reload,
 * but only if the request succeeds.
 */
package com.talnozo.circleaccount.ui.pages

import androidx.compose.runtime.MutableState
import com.talnozo.circleaccount.data.local.AppContainer
import com.talnozo.circleaccount.data.remote.RecurringDto
import kotlinx.coroutines.Job

// 删除周期性
internal suspend fun deleteRecurring(
    container: AppContainer,
    item: RecurringDto,
    reload: () -> Job,
    pendingDelete: MutableState<RecurringDto?>
) {
    // A failed delete keeps the confirmation open and says why.
    if (!recordRequest(container, "删除失败") { container.api.deleteRecurring(item.id) }) return
    // Clearing this ends the pending delete only after success.
    pendingDelete.value = null
    // The returned Job is not awaited, so the reload runs on its own.
    reload()
}
