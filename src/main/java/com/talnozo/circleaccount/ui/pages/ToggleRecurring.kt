package com.talnozo.circleaccount.ui.pages

import com.talnozo.circleaccount.data.local.AppContainer
import com.talnozo.circleaccount.data.remote.RecurringDto
import kotlinx.coroutines.Job

// 切换启停
internal suspend fun toggleRecurring(container: AppContainer, dto: RecurringDto, reload: () -> Job) {
    // A failed toggle is reported, and the list is reloaded either way.
    recordRequest(container, "切换失败") { container.api.toggleRecurring(dto.id) }
    // The returned Job is not awaited.
    reload()
}
