package com.talnozo.circleaccount.ui.add

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.CreditCard
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talnozo.circleaccount.data.model.TxType
import com.talnozo.circleaccount.ui.theme.AppColors
import com.talnozo.circleaccount.ui.theme.Palette

// Account selection rows shown in the form's card: the source account, and for
// transfers also the target account, separated by a thin divider.
@Composable
fun ColumnScope.AccountRows(
    txType: MutableState<TxType>,
    fromAccountName: MutableState<String>,
    pickFromAccount: () -> Unit,
    toAccountName: MutableState<String>,
    pickToAccount: () -> Unit
) {
    // Reading the state here makes the rows recompose when the type changes, which adds or removes
    // the target row.
    val selectedType = txType.value
    Column {
        // clickable comes before padding, so the 16dp padding is part of the tap area.
        Row(
            modifier = Modifier
                .clickable(onClick = pickFromAccount)
                .padding(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Icons are decorative, so they have no content description; the text beside each one
            // labels the row.
            Icon(Icons.Default.CreditCard, null, tint = Palette.textMuted, modifier = Modifier.size(16.dp))
            Spacer(modifier = Modifier.width(12.dp))
            Text(
                text = if (selectedType == TxType.TRANSFER) "从账户" else "账户",
                color = Palette.textPrimary,
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium
            )
            // The weighted spacer pushes the account name and chevron to the end of the row.
            Spacer(modifier = Modifier.weight(1f))
            // ifEmpty only replaces an empty string. A blank name such as spaces is shown as is,
            // in the normal color rather than red.
            Text(
                text = fromAccountName.value.ifEmpty { "请选择账户" },
                color = if (fromAccountName.value.isNotEmpty()) Palette.textSecondary else AppColors.accentRed,
                fontSize = 14.sp
            )
            Spacer(modifier = Modifier.width(8.dp))
            Icon(Icons.Default.ChevronRight, null, tint = Palette.textMuted, modifier = Modifier.size(14.dp))
        }

        // For other types, toAccountName is neither shown nor cleared here. The value stays in the
        // state.
        if (selectedType == TxType.TRANSFER) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(0.5.dp)
                    .background(Palette.divider)
            )
            Row(
                modifier = Modifier
                    .clickable(onClick = pickToAccount)
                    .padding(16.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(Icons.Default.CreditCard, null, tint = Palette.textMuted, modifier = Modifier.size(16.dp))
                Spacer(modifier = Modifier.width(12.dp))
                Text("到账户", color = Palette.textPrimary, fontSize = 14.sp, fontWeight = FontWeight.Medium)
                Spacer(modifier = Modifier.weight(1f))
                // Same empty-name rule as the source row: a red placeholder until a target is
                // picked.
                Text(
                    text = toAccountName.value.ifEmpty { "请选择目标账户" },
                    color = if (toAccountName.value.isNotEmpty()) Palette.textSecondary else AppColors.accentRed,
                    fontSize = 14.sp
                )
                Spacer(modifier = Modifier.width(8.dp))
                Icon(Icons.Default.ChevronRight, null, tint = Palette.textMuted, modifier = Modifier.size(14.dp))
            }
        }
    }
}
