/*
 * Shows the user's accounts under net asset, total asset and total liability figures, and lets the
 * user add, edit and delete accounts through three dialogs. All list data lives in remembered
 * state that reload refills by launching accountManageReload. The add, update and delete helpers
 * each receive reload and the state that controls their own dialog, so closing the dialog and
 * refreshing are left to them. showSheet, editingAccount and showDeleteConfirm decide which dialog
 * is open; the last two hold the account being acted on, and null means closed.
 */
package com.talnozo.circleaccount.ui.pages

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talnozo.circleaccount.CircleApp
import com.talnozo.circleaccount.data.remote.AccountDto
import com.talnozo.circleaccount.ui.bills.formatAmount
import com.talnozo.circleaccount.ui.common.AppCard
import com.talnozo.circleaccount.ui.common.MaterialIcon
import com.talnozo.circleaccount.ui.theme.Palette
import kotlinx.coroutines.launch
import kotlin.math.absoluteValue

/**
 * Choices offered in the add dialog, in display order, with the first entry as the default pick.
 * The second argument is a type code that the dialog compares with 0 to label the amount field, so
 * entries with 1 ask for a debt instead of a balance. Names must stay distinct, because a tapped
 * choice is mapped back to its preset by name.
 */
private val accountPresets = listOf(
    AccountPreset("现金", 0, "wallet", "#009689"),
    AccountPreset("储蓄卡", 0, "payments", "#3B82F6"),
    AccountPreset("支付宝", 0, "wallet", "#1677FF"),
    AccountPreset("微信", 0, "wallet", "#07C160"),
    AccountPreset("信用卡", 1, "credit_card", "#EC4899"),
    AccountPreset("花呗", 1, "credit_card", "#F97316"),
)

@Composable
fun AccountManagePage(onBack: () -> Unit) {
    val context = LocalContext.current
    // Recomputed only when the context changes, and the cast requires the application object to be
    // CircleApp.
    val container = remember(context) { (context.applicationContext as CircleApp).container }
    val scope = rememberCoroutineScope()
    val loading = remember { mutableStateOf(false) }
    val accounts = remember { mutableStateOf<List<AccountDto>>(emptyList()) }
    val totalAsset = remember { mutableStateOf(0.0) }
    val totalLiab = remember { mutableStateOf(0.0) }
    val netAsset = remember { mutableStateOf(0.0) }
    val showSheet = remember { mutableStateOf(false) }
    val editingAccount = remember { mutableStateOf<AccountDto?>(null) }
    // Holds the account waiting for delete confirmation, and null keeps the confirm dialog closed.
    val showDeleteConfirm = remember { mutableStateOf<AccountDto?>(null) }
    // Each call starts a separate coroutine in the page scope, so the helpers below can run it
    // again after every change.
    val reload: () -> Unit = {
        scope.launch { accountManageReload(loading, container, accounts, totalAsset, totalLiab, netAsset) }
    }
    // Keyed on Unit, so the first load runs once when the page enters composition and not on each
    // recomposition.
    LaunchedEffect(Unit) { reload() }

    RecordPageFrame("我的账户", onBack, "添加账户", { showSheet.value = true }) {
        item {
            AppCard(Modifier.fillMaxWidth(), 16.dp) {
                Text("净资产", color = Palette.textSecondary, fontSize = 13.sp)
                Text(formatAmount(netAsset.value), color = Palette.textPrimary, fontSize = 26.sp, fontWeight = FontWeight.Bold)
                RecordLine("总资产", formatAmount(totalAsset.value), Palette.accentGreenDeep)
                RecordLine("总负债", formatAmount(totalLiab.value), Palette.accentRed)
            }
        }
        // Hidden while loading, so an empty list is not reported before a result arrives.
        if (!loading.value && accounts.value.isEmpty()) {
            item { Text("还没有账户,点击下方按钮添加", color = Palette.textMuted, fontSize = 14.sp) }
        }
        // Keys are account ids, so ids must be unique within the list. Tapping a card opens the
        // edit dialog for that account.
        items(accounts.value, key = { it.id }) { acc ->
            AppCard(Modifier.fillMaxWidth().clickable { editingAccount.value = acc }, 12.dp) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    val tint = recordColor(acc.color)
                    Box(Modifier.size(40.dp).clip(CircleShape).background(tint.copy(alpha = 0.12f)), contentAlignment = Alignment.Center) {
                        Icon(MaterialIcon(acc.icon), contentDescription = null, tint = tint, modifier = Modifier.size(22.dp))
                    }
                    Spacer(Modifier.width(12.dp))
                    Column(Modifier.weight(1f)) {
                        Text(acc.name, color = Palette.textPrimary, fontSize = 15.sp, fontWeight = FontWeight.Medium)
                        // Only the type string credit counts as a credit account, and any other
                        // value is shown as a cash account.
                        Text(if (acc.type == "credit") "信用账户" else "现金账户", color = Palette.textTertiary, fontSize = 12.sp)
                    }
                    Text(formatAmount(acc.balance), color = if (acc.balance < 0) Palette.accentRed else Palette.textPrimary, fontSize = 15.sp)
                    IconButton(onClick = { showDeleteConfirm.value = acc }) {
                        Icon(Icons.Filled.Delete, contentDescription = "删除", tint = Palette.textMuted)
                    }
                }
            }
        }
    }

    if (showSheet.value) {
        // These states are remembered inside the if block, so they are dropped when the dialog
        // closes. A reopened dialog starts again with the first preset and empty inputs.
        var preset by remember { mutableStateOf(accountPresets.first()) }
        var name by remember { mutableStateOf("") }
        var balance by remember { mutableStateOf("") }
        AlertDialog(
            onDismissRequest = { showSheet.value = false },
            title = { Text("添加账户") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The six presets are split into two rows of three. Each choice value is a
                    // preset name, and first maps it back, which always finds a match because
                    // every name comes from the same list.
                    accountPresets.chunked(3).forEach { row ->
                        RecordChoice(row.map { it.name to it.name }, preset.name) { n -> preset = accountPresets.first { it.name == n } }
                    }
                    RecordInput("账户名称", name, { name = it })
                    RecordInput(if (preset.type == 0) "余额" else "欠款", balance, { balance = it }, number = true)
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    val p = preset
                    scope.launch {
                        // A blank name falls back to the preset name, so spaces typed with 微信
                        // selected give 微信. Balance text that is empty or does not parse becomes
                        // 0.0. p is read before launch, so the coroutine uses the preset that was
                        // chosen when the button was tapped.
                        accountManageAdd(reload, container, name.ifBlank { p.name }, p.type, p.icon, p.color, balance.toDoubleOrNull() ?: 0.0, showSheet)
                    }
                }, content = confirmTextButton)
            },
            dismissButton = { TextButton(onClick = { showSheet.value = false }, content = cancelButtonText) },
        )
    }

    editingAccount.value?.let { acc ->
        val credit = acc.type == "credit"
        // Keyed on the account id, so opening a different account resets the fields instead of
        // keeping the previous text.
        var name by remember(acc.id) { mutableStateOf(acc.name) }
        var balance by remember(acc.id) {
            // Credit accounts show the debt without its sign, so a balance of -300.0 appears as
            // 300.0. The value sent back is the parsed text, or 0.0 when it does not parse.
            mutableStateOf((if (credit) acc.balance.absoluteValue else acc.balance).toString())
        }
        AlertDialog(
            onDismissRequest = { editingAccount.value = null },
            title = { Text("编辑账户") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    RecordInput("账户名称", name, { name = it })
                    RecordInput(if (credit) "欠款" else "余额", balance, { balance = it }, number = true)
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    scope.launch { accountManageUpdate(reload, container, name, balance.toDoubleOrNull() ?: 0.0, editingAccount) }
                }, content = confirmTextButton)
            },
            dismissButton = { TextButton(onClick = { editingAccount.value = null }, content = cancelButtonText) },
        )
    }

    // acc is captured for both the message and the delete call, so the dialog stays tied to the
    // account that was tapped even if the list reloads.
    showDeleteConfirm.value?.let { acc ->
        AlertDialog(
            onDismissRequest = { showDeleteConfirm.value = null },
            title = deleteAccountTitle,
            text = { Text("确定删除账户「${acc.name}」吗?") },
            confirmButton = {
                TextButton(onClick = { scope.launch { accountManageDelete(reload, container, acc, showDeleteConfirm) } }, content = deleteButtonText)
            },
            dismissButton = { TextButton(onClick = { showDeleteConfirm.value = null }, content = cancelButtonText) },
        )
    }
}
