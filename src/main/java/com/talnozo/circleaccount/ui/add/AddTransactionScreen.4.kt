package com.talnozo.circleaccount.ui.add

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talnozo.circleaccount.data.local.AppContainer
import com.talnozo.circleaccount.data.model.TxType
import com.talnozo.circleaccount.data.remote.AccountDto
import com.talnozo.circleaccount.data.repository.AccountRepository
import com.talnozo.circleaccount.ui.theme.AppColors
import com.talnozo.circleaccount.ui.theme.Palette
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private fun openSourceMenu(sourceMenuVisible: MutableState<Boolean>) {
    setSourceMenuVisible(sourceMenuVisible, true)
}

private fun openTargetMenu(targetMenuVisible: MutableState<Boolean>) {
    setTargetMenuVisible(targetMenuVisible, true)
}

/** Validates the form, then saves the entry in the background. */
private fun onSaveClick(
    scope: CoroutineScope, amountText: MutableState<String>, errorMessage: MutableState<String?>,
    selectedId: MutableState<Int>, txType: MutableState<TxType>, targetId: MutableState<Int>,
    submitting: MutableState<Boolean>, mode: Int, container: AppContainer,
    noteState: MutableState<String>, dateMillis: MutableState<Long>, memoState: MutableState<String>,
    labelState: MutableState<String>, repository: AccountRepository, onSaved: () -> Unit,
    onDone: () -> Unit
) {
    // Empty or unparseable text becomes 0.0, so it fails the positive-amount check below instead
    // of throwing.
    val amount = amountTextOf(amountText).toDoubleOrNull() ?: 0.0
    if (amount <= 0.0) {
        setErrorMessage(errorMessage, "请输入正确的金额")
        return
    }
    // An id of 0 or below means no account has been picked yet.
    if (selectedIdOf(selectedId) <= 0) {
        setErrorMessage(errorMessage, "请选择关联账户")
        return
    }
    // Only transfers need a target account, and it must differ from the source, so a transfer
    // never moves money into the same account.
    if (txTypeOf(txType) == TxType.TRANSFER) {
        if (targetIdOf(targetId) <= 0) {
            setErrorMessage(errorMessage, "请选择目标账户")
            return
        }
        if (targetIdOf(targetId) == selectedIdOf(selectedId)) {
            setErrorMessage(errorMessage, "源账户与目标账户不能相同")
            return
        }
    }
    // Clear any old error and mark the form as submitting before the save starts. saveTransaction
    // resets the submitting flag on both success and failure.
    setErrorMessage(errorMessage, null)
    setSubmitting(submitting, true)
    scope.launch {
        saveTransaction(
            mode, txType, container, amount, noteState, dateMillis, memoState, selectedId,
            labelState, targetId, repository, onSaved, onDone, submitting, errorMessage
        )
    }
}

private fun dismissDatePicker(datePickerVisible: MutableState<Boolean>) {
    setDatePickerVisible(datePickerVisible, false)
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun DatePickerConfirmButton(
    datePickerState: DatePickerState, dateMillis: MutableState<Long>,
    datePickerVisible: MutableState<Boolean>
) {
    // If the picker has no selected date (null), the earlier date stays and the dialog still
    // closes.
    TextButton(onClick = {
        datePickerState.selectedDateMillis?.let { setDateMillis(dateMillis, it) }
        setDatePickerVisible(datePickerVisible, false)
    }) {
        Text("确定")
    }
}

@Composable
private fun DatePickerDismissButton(datePickerVisible: MutableState<Boolean>) {
    TextButton(onClick = { setDatePickerVisible(datePickerVisible, false) }) {
        Text("取消")
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ColumnScope.DatePickerContent(datePickerState: DatePickerState) {
    DatePicker(state = datePickerState)
}

private fun closeSourceMenu(sourceMenuVisible: MutableState<Boolean>) {
    setSourceMenuVisible(sourceMenuVisible, false)
}

/** Account list of the picker; a check mark marks the selected account. */
@Composable
private fun AccountPickerList(
    accounts: MutableState<List<AccountDto>>, selectedId: MutableState<Int>,
    menuState: MutableState<Boolean>, pickedState: MutableState<Boolean>
) {
    // With no accounts, a hint is shown in place of the list, so nothing can be selected.
    if (accountsOf(accounts).isEmpty()) {
        Text(
            "暂无账户,请先在\"我的-账户管理\"中添加",
            color = Palette.textSecondary,
            fontSize = 14.sp
        )
    } else {
        Column {
            for (dto in accountsOf(accounts)) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { selectAccount(dto, selectedId, menuState, pickedState) }
                        .padding(vertical = 12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Unselected rows get a blank prefix, so every row starts with a two-character
                    // marker.
                    Text(
                        if (dto.id == selectedIdOf(selectedId)) "✓ " else "  ",
                        color = AppColors.primary,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Text(dto.name, color = Palette.textPrimary, fontSize = 14.sp)
                    Spacer(Modifier.weight(1f))
                    // toLong truncates toward zero. For example, 12.99 shows as ¥12 and -3.7 as
                    // ¥-3.
                    Text(
                        "¥" + dto.balance.toLong(),
                        color = Palette.textTertiary,
                        fontSize = 12.sp
                    )
                }
            }
        }
    }
}

/** 调度一笔记账 + 成功关页导航 */
private suspend fun saveTransaction(
    mode: Int, txType: MutableState<TxType>, container: AppContainer,
    amount: Double, noteState: MutableState<String>, dateMillis: MutableState<Long>,
    memoState: MutableState<String>, selectedId: MutableState<Int>, labelState: MutableState<String>,
    targetId: MutableState<Int>, repository: AccountRepository, onSaved: () -> Unit,
    onDone: () -> Unit, submitting: MutableState<Boolean>, errorMessage: MutableState<String?>
) {
    // New entries use id 0. Only edit mode takes the id of the entry being edited from the
    // container.
    val entryId = if (mode == AddEntryMode.EDIT) editingIdFrom(container) else 0
    val gdm = gdmFrom(entryId, txType, container, amount, noteState, dateMillis, memoState, selectedId, labelState, targetId)
    // On failure the form becomes usable again and shows the exception message, or a fallback if
    // the message is null. onSaved and onDone are not called.
    try { repository.addOwnTransaction(gdm) } catch (e: Exception) { setSubmitting(submitting, false); setErrorMessage(errorMessage, e.message ?: "保存失败"); return }
    setSubmitting(submitting, false)
    // onSaved runs before onDone, and only after the repository call returns without throwing.
    onSaved()
    onDone()
}
