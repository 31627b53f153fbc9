package com.talnozo.circleaccount.ui.pages

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talnozo.circleaccount.CircleApp
import com.talnozo.circleaccount.data.remote.FeedbackDto
import com.talnozo.circleaccount.ui.common.AppCard
import com.talnozo.circleaccount.ui.common.NavHeader
import com.talnozo.circleaccount.ui.common.PrimaryButton
import com.talnozo.circleaccount.ui.theme.AppColors
import com.talnozo.circleaccount.ui.theme.Palette
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

private val feedbackTypes = listOf("功能建议" to "suggestion", "问题反馈" to "bug", "其他" to "other")

@Composable
fun FeedbackPage(onBack: () -> Unit) {
    BackHandler(onBack = onBack)
    val context = LocalContext.current
    val container = remember(context) { (context.applicationContext as CircleApp).container }
    val scope = rememberCoroutineScope()
    val typeIdx = remember { mutableStateOf(0) }
    val content = remember { mutableStateOf("") }
    val contact = remember { mutableStateOf("") }
    val submitting = remember { mutableStateOf(false) }
    val toast = remember { mutableStateOf("") }
    val myList = remember { mutableStateOf<List<FeedbackDto>>(emptyList()) }
    val reload: () -> Job = { scope.launch { loadFeedbackList(container, myList) } }
    LaunchedEffect(Unit) { loadFeedbackList(container, myList) }

    Column(Modifier.fillMaxSize().background(Palette.bgPrimary)) {
        NavHeader("意见反馈", onBack)
        Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            AppCard(Modifier.fillMaxWidth()) {
                Text("反馈类型", color = Palette.textSecondary, fontSize = 14.sp)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    feedbackTypes.forEachIndexed { i, t ->
                        FilterChip(selected = typeIdx.value == i, onClick = { typeIdx.value = i }, label = { Text(t.first) })
                    }
                }
                OutlinedTextField(
                    content.value, { content.value = it }, label = { Text("反馈内容") },
                    minLines = 4, modifier = Modifier.fillMaxWidth()
                )
                OutlinedTextField(
                    contact.value, { contact.value = it }, label = { Text("联系方式(选填)") },
                    singleLine = true, modifier = Modifier.fillMaxWidth()
                )
                Spacer(Modifier.padding(6.dp))
                PrimaryButton(if (submitting.value) "提交中..." else "提交", enabled = !submitting.value, onClick = {
                    submitting.value = true
                    scope.launch { submitFeedback(container, feedbackTypes, typeIdx, content, contact, submitting, reload, toast) }
                })
            }
            Text("我的反馈", color = Palette.textPrimary, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
            if (myList.value.isEmpty()) Text("暂无反馈记录", color = Palette.textMuted, fontSize = 14.sp)
            myList.value.forEach { f ->
                AppCard(Modifier.fillMaxWidth(), padding = 12.dp) {
                    Row {
                        Text(feedbackTypes.firstOrNull { it.second == f.type }?.first ?: f.type, color = AppColors.primary, fontSize = 13.sp)
                        Spacer(Modifier.weight(1f))
                        Text(if (f.reply.isNullOrBlank()) "待回复" else "已回复", color = Palette.textMuted, fontSize = 13.sp)
                    }
                    Text(f.content, color = Palette.textPrimary, fontSize = 15.sp, modifier = Modifier.padding(vertical = 4.dp))
                    Text(f.created_at, color = Palette.textMuted, fontSize = 12.sp)
                    if (!f.reply.isNullOrBlank()) {
                        Column(
                            Modifier.padding(top = 8.dp).fillMaxWidth().clip(RoundedCornerShape(8.dp))
                                .background(Palette.bgSecondary).padding(8.dp)
                        ) {
                            Text("官方回复:${f.reply}", color = Palette.textSecondary, fontSize = 14.sp)
                            f.replied_at?.let { Text(it, color = Palette.textMuted, fontSize = 12.sp) }
                        }
                    }
                }
            }
        }
    }

    if (toast.value.isNotEmpty()) {
        AlertDialog(
            onDismissRequest = { toast.value = "" },
            title = alertTitle,
            text = { Text(toast.value) },
            confirmButton = { TextButton(onClick = { toast.value = "" }, content = okButtonText) }
        )
    }
}
