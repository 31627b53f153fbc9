package com.talnozo.circleaccount.ui.pages

import androidx.compose.runtime.MutableState
import com.talnozo.circleaccount.data.local.AppContainer
import com.talnozo.circleaccount.data.remote.RecurringDto
import kotlinx.coroutines.Job

// 保存周期性
internal suspend fun saveRecurring(
    container: AppContainer,
    dto: RecurringDto,
    reload: () -> Job,
    showSheet: MutableState<Boolean>
) {
    // A failed save keeps the sheet open with what was entered, and says why.
    if (!recordRequest(container, "保存失败") { container.api.saveRecurring(dto) }) return
    showSheet.value = false
    reload()
}
