/*
 * Toggles one reminder by id through the API, then reloads the list on success or toasts the error
 * message on failure.
 */
package com.talnozo.circleaccount.ui.pages

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.talnozo.circleaccount.data.local.AppContainer
import com.talnozo.circleaccount.data.remote.ReminderDto
import kotlinx.coroutines.CoroutineScope

internal suspend fun toggleReminder(
    container: AppContainer, dto: ReminderDto, scope: CoroutineScope,
    loading: MutableState<Boolean>, errorMsg: MutableState<String>,
    reminders: MutableState<List<ReminderDto>>, context: Context
) {
    // runCatching routes any throw from the call to onFailure, so nothing propagates to the
    // caller.
    runCatching { container.api.toggleReminder(dto.id) }
        .onSuccess { reloadReminders(scope, loading, errorMsg, container, reminders, context) }
        .onFailure { Toast.makeText(context, "切换失败:${it.message}", Toast.LENGTH_SHORT).show() }
}
