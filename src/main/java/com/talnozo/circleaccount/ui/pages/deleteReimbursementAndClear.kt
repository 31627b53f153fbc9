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
    // A failed delete is swallowed, so the detail still closes and the list reloads anyway.
    runCatching { container.api.deleteReimbursement(current.id) }
    detailItem.value = null
    reload()
}
