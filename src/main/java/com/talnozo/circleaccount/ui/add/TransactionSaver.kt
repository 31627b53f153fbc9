/*
 * Saves a transaction from the add screen's state, either updating an existing entry or creating a
 * new one. An editingId above zero sends an update request directly through the container's API.
 * Any other editingId goes through the repository, which receives the date still in milliseconds.
 * On success loading is cleared, then onSaved runs before onBack. On failure loading is cleared
 * and error takes the exception message or a fallback text. Loading is only ever cleared here,
 * never set.
 */
package com.talnozo.circleaccount.ui.add

import androidx.compose.runtime.MutableState
import com.talnozo.circleaccount.data.local.AppContainer
import com.talnozo.circleaccount.data.model.Category
import com.talnozo.circleaccount.data.model.TxType
import com.talnozo.circleaccount.data.remote.TransactionCreateRequest
import com.talnozo.circleaccount.data.repository.AccountRepository

suspend fun saveTransaction(
    editingId: Int,
    type: MutableState<TxType>,
    container: AppContainer,
    parsedAmount: Double,
    selectedCategory: MutableState<Category>,
    note: MutableState<String>,
    date: MutableState<Long>,
    selectedAccountId: MutableState<Int>,
    selectedAccountName: MutableState<String>,
    toAccountId: MutableState<Int>,
    repo: AccountRepository,
    onSaved: () -> Unit,
    onBack: () -> Unit,
    loading: MutableState<Boolean>,
    error: MutableState<String?>
) {
    // Any type other than INCOME or TRANSFER is sent as expense.
    val txType = when (type.value) {
        TxType.INCOME -> "income"
        TxType.TRANSFER -> "transfer"
        else -> "expense"
    }
    // Exceptions from either branch, including the one thrown for a non-zero reply code, end up in
    // onFailure.
    runCatching {
        // An editingId of zero or less means a new transaction, so 0 takes the create branch.
        if (editingId > 0) {
            // Updates go straight to the API, with the date in seconds
            val resp = container.api.updateTransaction(
                editingId, TransactionCreateRequest(
                    type = txType,
                    categoryId = selectedCategory.value.id,
                    amount = parsedAmount,
                    note = note.value.trim(),
                    date = date.value / 1000,
                    accountId = selectedAccountId.value,
                    accountName = selectedAccountName.value,
                    toAccountId = if (type.value == TxType.TRANSFER) toAccountId.value else 0
                )
            )
            // A reply with a non-zero code is a failure that carries its message.
            if (resp.code != 0) throw IllegalStateException(resp.msg)
        } else {
            // For an expense, toAccountId is sent as 0 whatever the state holds.
            repo.createTransaction(
                type.value, selectedCategory.value,
                parsedAmount, note.value.trim(), date.value,
                selectedAccountId.value, selectedAccountName.value,
                toAccountId = if (type.value == TxType.TRANSFER) toAccountId.value else 0
            )
        }
    }.onSuccess { loading.value = false; onSaved(); onBack() }
        .onFailure { loading.value = false; error.value = it.message ?: "保存失败" }
}
