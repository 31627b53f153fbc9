package com.talnozo.circleaccount.ui.pages

import androidx.compose.runtime.MutableState
import com.talnozo.circleaccount.data.local.AppContainer
import com.talnozo.circleaccount.data.remote.ReimbursementDto
import kotlinx.coroutines.Job

internal suspend fun saveReimbursementAndReload(
    reload: () -> Job,
    container: AppContainer,
    dto: ReimbursementDto,
    showSheet: MutableState<Boolean>
) {
    // Errors are swallowed, so the sheet closes and the list reloads whether or not the save
    // succeeded.
    runCatching { container.api.saveReimbursement(dto) }
    showSheet.value = false
    reload()
}
