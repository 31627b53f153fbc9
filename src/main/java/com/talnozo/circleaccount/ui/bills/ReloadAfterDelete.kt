/*
 * Links a delete to screen state: the API call runs first, then loadBills fills three MutableState
 * holders that the caller owns.
 */
package com.talnozo.circleaccount.ui.bills

import androidx.compose.runtime.MutableState

import com.talnozo.circleaccount.data.local.AppContainer
import com.talnozo.circleaccount.data.model.BillRow
import com.talnozo.circleaccount.data.repository.AccountRepository

// Deletes the transaction (a failure is ignored), then reloads the month's bills and totals.
internal suspend fun reloadAfterDelete(
    container: AppContainer,
    id: Int,
    repo: AccountRepository,
    year: Int, month: Int, filterIndex: Int,
    bills: MutableState<List<BillRow>>,
    monthIncome: MutableState<Double>,
    monthExpense: MutableState<Double>,
) {
    // A failed delete does not stop the reload, so the list is refreshed either way.
    runCatching { container.api.deleteTransaction(id) }
    // Load errors are swallowed; if loading throws before the callback, the three states keep
    // their old values.
    runCatching {
        loadBills(repo, year, month, filterIndex) { result ->
            bills.value = result.list
            monthIncome.value = result.incomeSum
            monthExpense.value = result.expenseSum
        }
    }
}
