package com.talnozo.circleaccount.ui.pages

import androidx.compose.runtime.MutableState
import com.talnozo.circleaccount.data.local.AppContainer
import com.talnozo.circleaccount.data.remote.DebtDto
import kotlinx.coroutines.Job

internal suspend fun toggleDebtSettled(
    reload: () -> Job,
    container: AppContainer,
    current: DebtDto,
    detailItem: MutableState<DebtDto?>
) {
    // Saves the debt with its settled flag toggled. A failure keeps the detail open and says why.
    if (!recordRequest(container, "保存失败") {
        // Any value other than 1 is treated as unsettled and saved as 1.
        container.api.saveDebt(current.copy(settled = if (current.settled == 1) 0 else 1))
    }) return
    detailItem.value = null
    reload()
}
