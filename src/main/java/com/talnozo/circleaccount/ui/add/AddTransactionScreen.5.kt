package com.talnozo.circleaccount.ui.add

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talnozo.circleaccount.data.remote.AccountDto
import com.talnozo.circleaccount.ui.theme.AppColors
import com.talnozo.circleaccount.ui.theme.Palette

/**
 * Source-account picker; it closes on dismiss, on Cancel or once a row is chosen.
 */
@Composable
private fun FromPickerDialog(
    accounts: MutableState<List<AccountDto>>,
    fromId: MutableState<Int>,
    fromName: MutableState<String>,
    toId: MutableState<Int>,
    showPicker: MutableState<Boolean>
) {
    AlertDialog(
        onDismissRequest = { setFromPickerShown(showPicker, false) },
        title = { Text("选择源账户", color = Palette.textPrimary) },
        text = {
            if (accountsOf(accounts).isEmpty()) {
                Text("暂无账户,请先在\"我的-账户管理\"中添加", color = Palette.textSecondary, fontSize = 14.sp)
            } else {
                Column {
                    // Rows for the current target stay visible but are not clickable, so the
                    // source can never be set to the same account as the target.
                    accountsOf(accounts).forEach { dto ->
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable(
                                    enabled = dto.id != toIdOf(toId)
                                ) { selectFromAccount(dto, fromId, fromName, showPicker) }
                                .padding(vertical = 12.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Rows that are not selected get two spaces in place of the check
                            // mark.
                            Text(
                                text = if (dto.id == fromIdOf(fromId)) "✓ " else "  ",
                                color = AppColors.primary,
                                fontSize = 14.sp, fontWeight = FontWeight.Bold
                            )
                            Text(
                                text = dto.name + if (dto.id == toIdOf(toId)) " (目标)" else "",
                                color = if (dto.id == toIdOf(toId)) Palette.textMuted else Palette.textPrimary,
                                fontSize = 14.sp
                            )
                            // Pushes the balance to the right edge of the row.
                            Spacer(Modifier.weight(1f))
                            // toLong() drops the fractional part, so a balance of 12.99 shows as
                            // ¥12.
                            Text("¥${dto.balance.toLong()}", color = Palette.textTertiary, fontSize = 12.sp)
                        }
                    }
                }
            }
        },
        confirmButton = {
            FromPickerDismissButton(showPicker)
        },
        containerColor = Palette.bgCard
    )
}

/**
 * Id and name are set together so the shown name always matches the chosen id; it does not check
 * the target itself and relies on the disabled row.
 */
fun selectFromAccount(dto: AccountDto, fromId: MutableState<Int>, fromName: MutableState<String>, fromPickerShown: MutableState<Boolean>) {
    setFromId(fromId, dto.id)
    setFromName(fromName, dto.name)
    setFromPickerShown(fromPickerShown, false)
}

@Composable
fun FromPickerDismissButton(showPicker: MutableState<Boolean>) {
                // The only button is Cancel; tapping a row is what confirms a choice.
                TextButton(onClick = { setFromPickerShown(showPicker, false) }) { Text("取消", color = Palette.textTertiary) }
}

/**
 * Target-account picker, mirroring the source picker with the roles of fromId and toId swapped.
 */
@Composable
private fun ToPickerDialog(
    accounts: MutableState<List<AccountDto>>,
    fromId: MutableState<Int>,
    toId: MutableState<Int>,
    toName: MutableState<String>,
    state: MutableState<Boolean>
) {
    AlertDialog(
        onDismissRequest = { dismissToPicker(state) },
        title = { Text("选择目标账户", color = Palette.textPrimary) },
        text = {
            AccountChoices(accounts, fromId, toId, toName, state)
        },
        confirmButton = {
            ToPickerDismissButton(state)
        },
        containerColor = Palette.bgCard
    )
}

fun dismissToPicker(state: MutableState<Boolean>) {
    setToPickerShown(state, false)
}

// Lists the accounts selectable as target; the source account is shown but cannot be picked.
@Composable
fun AccountChoices(
    accounts: MutableState<List<AccountDto>>,
    fromId: MutableState<Int>,
    toId: MutableState<Int>,
    toName: MutableState<String>,
    toPickerShown: MutableState<Boolean>
) {
    // With no accounts, a hint replaces the list, and only Cancel or dismissal closes the dialog.
    if (accountsOf(accounts).isEmpty()) {
        Text("暂无账户,请先在\"我的-账户管理\"中添加", color = Palette.textSecondary, fontSize = 14.sp)
    } else {
        Column {
            // Rows for the current source are disabled, so the target can never equal the source.
            accountsOf(accounts).forEach { dto ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable(
                            enabled = dto.id != fromIdOf(fromId)
                        ) { setToId(toId, dto.id); setToName(toName, dto.name); setToPickerShown(toPickerShown, false) }
                        .padding(vertical = 12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = if (dto.id == toIdOf(toId)) "✓ " else "  ",
                        color = AppColors.primary,
                        fontSize = 14.sp, fontWeight = FontWeight.Bold
                    )
                    Text(
                        text = dto.name + if (dto.id == fromIdOf(fromId)) " (源账户)" else "",
                        color = if (dto.id == fromIdOf(fromId)) Palette.textMuted else Palette.textPrimary,
                        fontSize = 14.sp
                    )
                    Spacer(Modifier.weight(1f))
                    // Same truncation as the source picker: 12.99 shows as ¥12.
                    Text("¥${dto.balance.toLong()}", color = Palette.textTertiary, fontSize = 12.sp)
                }
            }
        }
    }
}

@Composable
fun ToPickerDismissButton(state: MutableState<Boolean>) {
                TextButton(onClick = { setToPickerShown(state, false) }) { Text("取消", color = Palette.textTertiary) }
}
