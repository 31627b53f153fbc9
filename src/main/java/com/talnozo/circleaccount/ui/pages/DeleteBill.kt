package com.talnozo.circleaccount.ui.pages

import androidx.compose.runtime.MutableState
import com.talnozo.circleaccount.data.local.AppContainer
import com.talnozo.circleaccount.data.model.BillRow

internal suspend fun deleteBill(
    container: AppContainer,
    row: BillRow,
    onDelete: (() -> Unit)?,
    onBack: () -> Unit,
    deleting: MutableState<Boolean>,
    toast: MutableState<String>
) {
    // Both outcomes clear the busy flag; on success onDelete, if given, runs before onBack. A reply
    // with code != 0 is a failure carrying the server's message.
    runCatching { container.api.deleteTransaction(row.id).also { check(it.code == 0) { it.msg } } }
        .onSuccess {
            deleting.value = false; toast.value = "已删除"; onDelete?.invoke(); onBack()
        }
        .onFailure { e ->
            deleting.value = false; toast.value = e.message ?: "删除失败"
        }
}
