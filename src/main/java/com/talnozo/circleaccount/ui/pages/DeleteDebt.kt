/*
 * Deletes the given debt through the API and, if recordRequest reports success, clears the detail
 * selection and reloads.
 */
package com.talnozo.circleaccount.ui.pages

import androidx.compose.runtime.MutableState
import com.talnozo.circleaccount.data.local.AppContainer
import com.talnozo.circleaccount.data.remote.DebtDto
import kotlinx.coroutines.Job

internal suspend fun deleteDebt(
    reload: () -> Job,
    container: AppContainer,
    current: DebtDto,
    detailItem: MutableState<DebtDto?>
) {
    // A failed delete keeps the detail open and says why.
    if (!recordRequest(container, "删除失败") { container.api.deleteDebt(current.id) }) return
    detailItem.value = null
    // The returned Job is not awaited, so this returns before the list has refreshed.
    reload()
}
