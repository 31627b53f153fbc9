/*
 * Deletes the shown reimbursement through the API; only when recordRequest returns true does it
 * close the detail and start a list reload.
 */
package com.talnozo.circleaccount.ui.pages

import androidx.compose.runtime.MutableState
import com.talnozo.circleaccount.data.local.AppContainer
import com.talnozo.circleaccount.data.remote.ReimbursementDto
import kotlinx.coroutines.Job

internal suspend fun deleteReimbursementAndClear(
    reload: () -> Job,
    container: AppContainer,
    current: ReimbursementDto,
    detailItem: MutableState<ReimbursementDto?>
) {
    // A failed delete keeps the detail open and says why.
    if (!recordRequest(container, "删除失败") { container.api.deleteReimbursement(current.id) }) return
    detailItem.value = null
    // The Job from reload() is not awaited, so this returns while the list may still be
    // refreshing.
    reload()
}
