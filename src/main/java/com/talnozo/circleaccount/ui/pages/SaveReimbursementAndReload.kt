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
    // A failed save keeps the sheet open with what was entered, and says why.
    if (!recordRequest(container, "保存失败") { container.api.saveReimbursement(dto) }) return
    showSheet.value = false
    reload()
}
