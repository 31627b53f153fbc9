/*
 * Saves a copy of the shown reimbursement with status "paid"; only when recordRequest returns true
 * does it close the detail and start a list reload.
 */
package com.talnozo.circleaccount.ui.pages

import androidx.compose.runtime.MutableState
import com.talnozo.circleaccount.data.local.AppContainer
import com.talnozo.circleaccount.data.remote.ReimbursementDto
import kotlinx.coroutines.Job

internal suspend fun markReimbursementPaid(
    reload: () -> Job,
    container: AppContainer,
    current: ReimbursementDto,
    detailItem: MutableState<ReimbursementDto?>
) {
    // A failure keeps the detail open and says why.
    if (!recordRequest(container, "保存失败") {
        // Because a copy is saved, current keeps its old status if the save fails.
        container.api.saveReimbursement(current.copy(status = "paid"))
    }) return
    detailItem.value = null
    reload()
}
