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
    // The save result is ignored. The sheet closes and the list reloads even if the save failed.
    runCatching { container.api.saveRecurring(dto) }
    showSheet.value = false
    reload()
}
