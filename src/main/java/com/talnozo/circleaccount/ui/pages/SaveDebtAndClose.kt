package com.talnozo.circleaccount.ui.pages

import androidx.compose.runtime.MutableState
import com.talnozo.circleaccount.data.local.AppContainer
import com.talnozo.circleaccount.data.remote.DebtDto
import kotlinx.coroutines.Job

internal suspend fun saveDebtAndClose(
    reload: () -> Job,
    container: AppContainer,
    dto: DebtDto,
    showSheet: MutableState<Boolean>
) {
    // Failure is swallowed; the sheet still closes and the list reloads either way.
    runCatching { container.api.saveDebt(dto) }
    showSheet.value = false
    reload()
}
