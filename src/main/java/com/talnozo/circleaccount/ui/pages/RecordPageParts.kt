package com.talnozo.circleaccount.ui.pages

import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talnozo.circleaccount.data.local.AppContainer
import com.talnozo.circleaccount.data.remote.ApiResponse
import com.talnozo.circleaccount.ui.common.NAV_HEADER_HEIGHT
import com.talnozo.circleaccount.ui.common.NavHeader
import com.talnozo.circleaccount.ui.common.PrimaryButton
import com.talnozo.circleaccount.ui.theme.AppColors
import com.talnozo.circleaccount.ui.theme.Palette
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.CancellationException

// 记录类页面(账户/分类/周期/报销/债务)共用的外框与表单控件

@Composable
internal fun RecordPageFrame(
    title: String,
    onBack: () -> Unit,
    addText: String,
    onAdd: () -> Unit,
    spacing: Dp = 12.dp,
    content: LazyListScope.() -> Unit,
) {
    BackHandler(onBack = onBack)
    Box(Modifier.fillMaxSize().background(Palette.bgPrimary)) {
        Column(Modifier.fillMaxSize().padding(top = NAV_HEADER_HEIGHT)) {
            LazyColumn(
                Modifier.weight(1f).fillMaxWidth(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(spacing),
                content = content,
            )
            PrimaryButton(addText, true, onAdd, Modifier.padding(16.dp))
        }
        NavHeader(title, onBack)
    }
}

/** A row of options (value to label); the chosen one is filled with the primary colour. */
@Composable
internal fun RecordChoice(options: List<Pair<String, String>>, selected: String, onSelect: (String) -> Unit) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        options.forEach { (value, label) ->
            val on = value == selected
            Box(
                Modifier
                    .clip(RoundedCornerShape(16.dp))
                    .background(if (on) AppColors.primary else Palette.bgSecondary)
                    .clickable { onSelect(value) }
                    .padding(horizontal = 14.dp, vertical = 6.dp)
            ) {
                Text(label, color = if (on) Color.White else Palette.textSecondary, fontSize = 14.sp)
            }
        }
    }
}

@Composable
internal fun RecordInput(label: String, value: String, onChange: (String) -> Unit, number: Boolean = false) {
    OutlinedTextField(
        value = value,
        onValueChange = onChange,
        label = { Text(label) },
        singleLine = true,
        keyboardOptions = if (number) KeyboardOptions(keyboardType = KeyboardType.Decimal) else KeyboardOptions.Default,
        modifier = Modifier.fillMaxWidth(),
    )
}

/** A read-only field showing value ("yyyy-MM-dd"); a tap opens a date picker. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun RecordDateInput(label: String, value: String, onChange: (String) -> Unit) {
    var open by remember { mutableStateOf(false) }
    RecordPickField(label, value) { open = true }
    if (!open) return
    val fmt = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).apply { timeZone = TimeZone.getTimeZone("UTC") }
    val state = rememberDatePickerState(runCatching { fmt.parse(value)?.time }.getOrNull() ?: System.currentTimeMillis())
    DatePickerDialog(
        onDismissRequest = { open = false },
        confirmButton = {
            TextButton(onClick = {
                state.selectedDateMillis?.let { onChange(fmt.format(Date(it))) }
                open = false
            }, content = confirmPrimaryTextButton)
        },
        dismissButton = { TextButton(onClick = { open = false }, content = cancelButtonText) },
    ) { DatePicker(state) }
}

/** A labelled value that opens a chooser when tapped. */
@Composable
internal fun RecordPickField(label: String, value: String, onClick: () -> Unit) {
    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .background(Palette.bgSecondary)
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 8.dp)
    ) {
        Text(label, color = Palette.textTertiary, fontSize = 12.sp)
        Spacer(Modifier.height(2.dp))
        Text(value.ifBlank { "请选择" }, color = Palette.textPrimary, fontSize = 15.sp)
    }
}

/** One label/value line of a summary or detail. */
@Composable
internal fun RecordLine(label: String, value: String, valueColor: Color = Palette.textPrimary) {
    Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(label, color = Palette.textSecondary, fontSize = 14.sp, modifier = Modifier.weight(1f))
        Text(value, color = valueColor, fontSize = 14.sp)
    }
}

internal fun recordToday(): String = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date())

internal fun recordColor(hex: String): Color =
    runCatching { Color(android.graphics.Color.parseColor(hex)) }.getOrDefault(AppColors.primary)

/**
 * Sends one record request. A failure, or a reply the server refuses, is shown as "failText:reason"
 * and gives false, so the caller keeps its sheet or detail open.
 */
internal suspend fun recordRequest(container: AppContainer, failText: String, call: suspend () -> ApiResponse<*>): Boolean =
    runCatching { call().also { check(it.code == 0) { it.msg } } }
        .onFailure {
            if (it is CancellationException) throw it
            Toast.makeText(container.appContext, "$failText:${it.message ?: "网络异常"}", Toast.LENGTH_SHORT).show()
        }
        .isSuccess
