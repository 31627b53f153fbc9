package com.talnozo.circleaccount.ui.pages

import android.content.Context
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talnozo.circleaccount.CircleApp
import com.talnozo.circleaccount.data.local.AppContainer
import com.talnozo.circleaccount.data.remote.ReminderDto
import com.talnozo.circleaccount.ui.common.AppCard
import com.talnozo.circleaccount.ui.common.NavHeader
import com.talnozo.circleaccount.ui.common.PrimaryButton
import com.talnozo.circleaccount.ui.theme.AppColors
import com.talnozo.circleaccount.ui.theme.Palette
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

private val reminderRepeats = listOf("daily" to "每天", "workday" to "工作日", "weekend" to "周末")

/** Loads the reminder list; a reply with code != 0 or a failed call keeps the list and sets errorMsg. */
internal fun reloadReminders(
    scope: CoroutineScope, loading: MutableState<Boolean>, errorMsg: MutableState<String>,
    container: AppContainer, reminders: MutableState<List<ReminderDto>>, context: Context
): Job = scope.launch {
    loading.value = true
    runCatching { container.api.listReminders() }
        .onSuccess { r ->
            if (r.code == 0) { reminders.value = r.data ?: emptyList(); errorMsg.value = "" } else errorMsg.value = r.msg
        }
        .onFailure {
            errorMsg.value = "加载失败:${it.message}"
            Toast.makeText(context, errorMsg.value, Toast.LENGTH_SHORT).show()
        }
    loading.value = false
}

@Composable
fun ReminderPage(onBack: () -> Unit) {
    BackHandler(onBack = onBack)
    val context = LocalContext.current
    val container = remember(context) { (context.applicationContext as CircleApp).container }
    val scope = rememberCoroutineScope()
    val loading = remember { mutableStateOf(false) }
    val errorMsg = remember { mutableStateOf("") }
    val reminders = remember { mutableStateOf<List<ReminderDto>>(emptyList()) }
    var adding by remember { mutableStateOf(false) }
    var pendingDelete by remember { mutableStateOf<ReminderDto?>(null) }
    LaunchedEffect(Unit) { reloadReminders(scope, loading, errorMsg, container, reminders, context) }

    Column(Modifier.fillMaxSize().background(Palette.bgPrimary)) {
        NavHeader("记账提醒", onBack)
        Column(
            Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            if (errorMsg.value.isNotEmpty()) Text(errorMsg.value, color = Palette.accentRed, fontSize = 13.sp)
            if (!loading.value && errorMsg.value.isEmpty() && reminders.value.isEmpty()) {
                Text("还没有提醒,点击下方按钮添加", color = Palette.textMuted, fontSize = 14.sp)
            }
            reminders.value.forEach { r ->
                AppCard(Modifier.fillMaxWidth(), padding = 12.dp) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Row(
                            Modifier.weight(1f).toggleable(r.enabled == 1, role = Role.Switch) {
                                scope.launch { toggleReminder(container, r, scope, loading, errorMsg, reminders, context) }
                            },
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Column(Modifier.weight(1f)) {
                                Text(r.title, color = Palette.textPrimary, fontSize = 16.sp, fontWeight = FontWeight.Medium)
                                val repeat = reminderRepeats.firstOrNull { it.first == r.repeat }?.second ?: r.repeat
                                Text("${r.time} · $repeat", color = Palette.textTertiary, fontSize = 13.sp)
                            }
                            Switch(
                                checked = r.enabled == 1, onCheckedChange = null,
                                colors = SwitchDefaults.colors(checkedTrackColor = AppColors.primary)
                            )
                        }
                        IconButton(onClick = { pendingDelete = r }) {
                            Icon(Icons.Outlined.Delete, contentDescription = "删除", tint = Palette.textMuted)
                        }
                    }
                }
            }
        }
        PrimaryButton("添加提醒", enabled = true, onClick = { adding = true }, modifier = Modifier.padding(16.dp))
    }

    if (adding) {
        var title by remember { mutableStateOf("") }
        var time by remember { mutableStateOf("20:00") }
        var repeat by remember { mutableStateOf("daily") }
        val timeOk = Regex("([01]\\d|2[0-3]):[0-5]\\d").matches(time)
        AlertDialog(
            onDismissRequest = { adding = false },
            title = { Text("添加提醒") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(title, { title = it }, label = { Text("提醒内容") }, singleLine = true)
                    OutlinedTextField(time, { time = it }, label = { Text("时间(HH:mm)") }, singleLine = true, isError = !timeOk)
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        reminderRepeats.forEach { (key, label) ->
                            FilterChip(selected = repeat == key, onClick = { repeat = key }, label = { Text(label) })
                        }
                    }
                }
            },
            confirmButton = {
                TextButton(enabled = title.isNotBlank() && timeOk, onClick = {
                    adding = false
                    scope.launch {
                        val res = runCatching { container.api.saveReminder(ReminderDto(title = title.trim(), time = time, repeat = repeat)) }
                        val err = res.exceptionOrNull()?.message ?: res.getOrNull()?.takeIf { it.code != 0 }?.msg
                        if (err != null) Toast.makeText(context, "保存失败:$err", Toast.LENGTH_SHORT).show()
                        reloadReminders(scope, loading, errorMsg, container, reminders, context)
                    }
                }) { Text("保存") }
            },
            dismissButton = { TextButton(onClick = { adding = false }) { Text("取消") } }
        )
    }

    pendingDelete?.let { r ->
        AlertDialog(
            onDismissRequest = { pendingDelete = null },
            title = { Text("删除提醒") },
            text = { Text("确定删除「${r.title}」吗?") },
            confirmButton = {
                TextButton(onClick = {
                    pendingDelete = null
                    scope.launch {
                        runCatching { container.api.deleteReminder(r.id) }
                            .onFailure { Toast.makeText(context, "删除失败:${it.message}", Toast.LENGTH_SHORT).show() }
                        reloadReminders(scope, loading, errorMsg, container, reminders, context)
                    }
                }) { Text("删除", color = AppColors.accentRed) }
            },
            dismissButton = { TextButton(onClick = { pendingDelete = null }) { Text("取消") } }
        )
    }
}
