/*
 * Shows one bill's fields with buttons to copy, edit or delete it, and swaps the whole page for
 * the transaction form while editing. Copy and delete run in the page's coroutine scope and report
 * their result through the shared toast state. A non-empty toast opens a notice dialog. done is
 * set through the callbacks handed to copyBill and deleteBill; it keeps the action buttons
 * disabled and makes dismissing the notice call onSaved.
 */
package com.talnozo.circleaccount.ui.pages

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talnozo.circleaccount.CircleApp
import com.talnozo.circleaccount.data.local.AppContainer
import com.talnozo.circleaccount.data.model.BillRow
import com.talnozo.circleaccount.data.remote.TransactionCreateRequest
import com.talnozo.circleaccount.ui.add.AddTransactionScreen
import com.talnozo.circleaccount.ui.bills.formatAmount
import com.talnozo.circleaccount.ui.common.AppCard
import com.talnozo.circleaccount.ui.common.NavHeader
import com.talnozo.circleaccount.ui.theme.AppColors
import com.talnozo.circleaccount.ui.theme.Palette
import kotlinx.coroutines.launch

/**
 * One bill with 编辑 (the transaction form in edit mode), 复制账单 and 删除账单. onSaved runs after
 * an edit is saved, or once the copy/delete notice is dismissed.
 */
@Composable
fun BillDetailPage(onClose: () -> Unit, bill: BillRow, onSaved: () -> Unit) {
    val ctx = LocalContext.current
    val container = remember(ctx) { (ctx.applicationContext as CircleApp).container }
    val scope = rememberCoroutineScope()
    var editing by remember { mutableStateOf(false) }
    var confirmDelete by remember { mutableStateOf(false) }
    var copying by remember { mutableStateOf(false) }
    var done by remember { mutableStateOf(false) }
    // Kept as a MutableState object instead of a delegated var because deleteBill receives the
    // state itself.
    val deleting = remember { mutableStateOf(false) }
    // Empty means no notice, and copyBill and deleteBill write their result text here.
    val toast = remember { mutableStateOf("") }

    // Registered before the early return below, so back leaves edit mode first and closes the page
    // only when not editing.
    BackHandler { if (editing) editing = false else onClose() }
    if (editing) {
        // The form reports saves straight to onSaved, and this page does not refresh the shown
        // bill itself.
        AddTransactionScreen(onBack = { editing = false }, onSaved = onSaved, editingId = bill.id)
        // Skips the detail layout and both dialogs entirely while the form is shown.
        return
    }

    Column(Modifier.fillMaxSize().background(Palette.bgPrimary)) {
        NavHeader("账单详情", onClose)
        Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp)) {
            AppCard(Modifier.fillMaxWidth()) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Box(
                        Modifier.size(48.dp).clip(RoundedCornerShape(12.dp)).background(bill.iconBg),
                        contentAlignment = Alignment.Center,
                    ) {
                        // Falls back to the icon text when the emoji is blank.
                        Text(bill.iconEmoji.ifBlank { bill.icon }, fontSize = 22.sp)
                    }
                    Text(
                        bill.categoryName,
                        Modifier.padding(start = 12.dp).weight(1f),
                        color = Palette.textPrimary, fontSize = 16.sp, fontWeight = FontWeight.SemiBold,
                    )
                    // Income gets a + prefix in green, and anything else gets a - prefix in the
                    // primary text color.
                    Text(
                        (if (bill.isIncome) "+" else "-") + formatAmount(bill.amount),
                        color = if (bill.isIncome) AppColors.accentGreenDeep else Palette.textPrimary,
                        fontSize = 22.sp, fontWeight = FontWeight.Bold,
                    )
                }
                Spacer(Modifier.height(12.dp))
                DetailLine("账户", bill.account)
                DetailLine("日期", bill.date)
                DetailLine("备注", bill.note)
            }
            Spacer(Modifier.height(24.dp))
            // Buttons stay disabled during a delete or a copy, and also once done is set, so a
            // finished action cannot be repeated before the notice is dismissed.
            val busy = deleting.value || copying || done
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // copying is set before launch and cleared after copyBill returns. This happens
                // whether the copy succeeded or failed, since copyBill catches its own errors.
                OutlinedButton(
                    onClick = {
                        copying = true
                        scope.launch { copyBill(container, bill.id, toast) { done = true }; copying = false }
                    },
                    enabled = !busy,
                    modifier = Modifier.weight(1f),
                    content = copyButtonText,
                )
                Button(
                    onClick = { editing = true },
                    enabled = !busy,
                    modifier = Modifier.weight(1f),
                    colors = ButtonDefaults.buttonColors(containerColor = AppColors.primary),
                ) { Text("编辑", color = Color.White) }
            }
            Spacer(Modifier.height(12.dp))
            OutlinedButton(
                onClick = { confirmDelete = true },
                enabled = !busy,
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.outlinedButtonColors(contentColor = AppColors.accentRed),
            ) { deleteBillTitle() }
        }
    }

    // The confirm button closes this dialog and sets deleting before launching, so the action
    // buttons are disabled at once.
    if (confirmDelete) {
        AlertDialog(
            onDismissRequest = { confirmDelete = false },
            confirmButton = {
                TextButton(onClick = {
                    confirmDelete = false
                    deleting.value = true
                    scope.launch { deleteBill(container, bill, null, { done = true }, deleting, toast) }
                }, content = deleteButtonText)
            },
            dismissButton = { TextButton(onClick = { confirmDelete = false }, content = cancelButtonText) },
            title = deleteBillTitle,
            text = deleteBillMessage,
        )
    }
    if (toast.value.isNotEmpty()) {
        // After a copy or delete, dismissing the notice returns to the reloaded list.
        val dismiss = { toast.value = ""; if (done) onSaved() }
        // The button and an outside dismissal both go through dismiss. onSaved therefore runs only
        // after a successful action, and a failed copy leaves the page open with the buttons
        // enabled again.
        AlertDialog(
            onDismissRequest = dismiss,
            confirmButton = { TextButton(onClick = dismiss, content = okButtonText) },
            title = alertTitle,
            text = { Text(toast.value) },
        )
    }
}

@Composable
private fun DetailLine(label: String, value: String) {
    // The label keeps its natural width, and the value fills the rest of the row starting 16dp
    // after it.
    Row(Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
        Text(label, color = Palette.textMuted, fontSize = 14.sp)
        Text(value, Modifier.weight(1f).padding(start = 16.dp), color = Palette.textPrimary, fontSize = 14.sp)
    }
}

/** Records a new bill with the fields of bill id (date included). */
private suspend fun copyBill(container: AppContainer, id: Int, toast: MutableState<String>, onDone: () -> Unit) {
    // The notice shows the thrown exception's message, or 复制失败 when it has none. onDone runs only
    // on success.
    runCatching {
        // A non-zero code throws with the server message, and null data throws as well. Both end
        // up in onFailure.
        val tx = container.api.getTransaction(id).also { check(it.code == 0) { it.msg } }.data!!
        // A null account name is sent as an empty string. Every other field is passed through
        // unchanged, including the date.
        container.api.addTransaction(
            TransactionCreateRequest(
                type = tx.type, categoryId = tx.categoryId, amount = tx.amount, note = tx.note, date = tx.date,
                accountName = tx.accountName ?: "", accountId = tx.accountId, toAccountId = tx.toAccountId,
            )
        ).also { check(it.code == 0) { it.msg } }
    }.onSuccess { toast.value = "已复制"; onDone() }
        .onFailure { toast.value = it.message ?: "复制失败" }
}
