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
    // A failed delete is ignored; the detail still closes and the list reloads.
    runCatching { container.api.deleteDebt(current.id) }
    detailItem.value = null
    reload()
}
