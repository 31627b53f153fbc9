/*
 * Sends all category budgets for one month in a single batch request, then either confirms and
 * calls onSaved or puts the failure message into error.
 */
package com.talnozo.circleaccount.ui.budget

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.talnozo.circleaccount.data.local.AppContainer
import com.talnozo.circleaccount.data.remote.CategoryBudgetBatchItem
import com.talnozo.circleaccount.data.remote.CategoryBudgetBatchRequest

import kotlinx.coroutines.CancellationException

internal suspend fun saveBudgetBatch(
    container: AppContainer,
    monthStr: String?,
    batch: List<CategoryBudgetBatchItem>,
    context: Context,
    totalAmount: Double,
    onSaved: () -> Unit,
    saving: MutableState<Boolean>,
    error: MutableState<String>,
) {
    runCatching {
        // A null monthStr makes !! throw inside runCatching, so it reaches onFailure and is shown
        // as an error.
        container.api.saveCategoryBudgetBatch(CategoryBudgetBatchRequest(monthStr!!, batch))
    }.onSuccess {
        // saving is cleared before onSaved runs, so the callback sees the finished state.
        saving.value = false
        // The toast shows totalAmount as formatted by formatNum.
        Toast.makeText(context, "\u9884\u7b97\u5df2\u4fdd\u5b58 \u00b7 \u603b\u8ba1 ¥${formatNum(totalAmount)}", Toast.LENGTH_SHORT).show()
        onSaved()
    }.onFailure { e ->
        // Leaving the screen cancels the save; that is no error to show.
        if (e is CancellationException) throw e
        saving.value = false
        // The exception message is shown when there is one, otherwise a fixed fallback text.
        error.value = e.message ?: "\u4fdd\u5b58\u5931\u8d25"
    }
}
