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
    // Failure is ignored, so the detail closes and the list reloads even if the status never
    // became paid.
    runCatching {
        container.api.saveReimbursement(current.copy(status = "paid"))
    }
    detailItem.value = null
    reload()
}
