package com.talnozo.circleaccount.ui.pages

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.DragHandle
import androidx.compose.material.icons.filled.Edit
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
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talnozo.circleaccount.CircleApp
import com.talnozo.circleaccount.data.remote.CategoryDto
import com.talnozo.circleaccount.ui.theme.CategoryIconBox
import com.talnozo.circleaccount.ui.theme.Palette
import kotlinx.coroutines.launch

@Composable
fun CategoryManagePage(onBack: () -> Unit) {
    val context = LocalContext.current
    val container = remember(context) { (context.applicationContext as CircleApp).container }
    val scope = rememberCoroutineScope()
    val type = remember { mutableStateOf("expense") }
    val categories = remember { mutableStateOf<List<CategoryDto>>(emptyList()) }
    val draggingId = remember { mutableStateOf<Int?>(null) }
    val dragOffsetY = remember { mutableStateOf(0f) }
    val pendingEdit = remember { mutableStateOf<CategoryDto?>(null) }
    val pendingDelete = remember { mutableStateOf<CategoryDto?>(null) }
    val itemHeightPx = with(LocalDensity.current) { 80.dp.toPx() }
    LaunchedEffect(type.value) { loadCategories(container, type.value, categories) }

    RecordPageFrame("分类管理", onBack, "添加分类", {
        val sort = (categories.value.maxOfOrNull { it.sort } ?: -1) + 1
        pendingEdit.value = CategoryDto(name = "", type = type.value, sort = sort)
    }, spacing = 0.dp) {
        item {
            Column(Modifier.padding(bottom = 12.dp)) {
                RecordChoice(listOf("expense" to "支出", "income" to "收入"), type.value) { type.value = it }
            }
        }
        items(categories.value.size, key = { categories.value[it].id }) { index ->
            Column(Modifier.background(Palette.bgCard)) {
                CategoryItemContent(
                    index, categories.value, draggingId, dragOffsetY, itemHeightPx,
                    scope, container, pendingEdit, pendingDelete, categories,
                )
            }
        }
    }

    pendingEdit.value?.let { c ->
        var name by remember(c) { mutableStateOf(c.name) }
        var emoji by remember(c) { mutableStateOf(c.iconEmoji.orEmpty()) }
        AlertDialog(
            onDismissRequest = { pendingEdit.value = null },
            title = { Text(if (c.id == 0) "添加分类" else "编辑分类") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    RecordInput("分类名称", name, { name = it })
                    RecordInput("图标(emoji)", emoji, { emoji = it })
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    val dto = c.copy(name = name.trim(), iconEmoji = emoji.trim().ifBlank { null })
                    scope.launch {
                        runCatching {
                            if (dto.id == 0) container.api.addCategory(dto) else container.api.updateCategory(dto.id, dto)
                        }
                        pendingEdit.value = null
                        loadCategories(container, type.value, categories)
                    }
                }, content = confirmTextButton)
            },
            dismissButton = { TextButton(onClick = { pendingEdit.value = null }, content = cancelButtonText) },
        )
    }

    pendingDelete.value?.let { c ->
        AlertDialog(
            onDismissRequest = { pendingDelete.value = null },
            title = { Text("删除分类") },
            text = { Text("确定删除分类「${c.name}」吗?") },
            confirmButton = {
                TextButton(onClick = {
                    scope.launch {
                        runCatching { container.api.deleteCategory(c.id) }
                        pendingDelete.value = null
                        loadCategories(container, type.value, categories)
                    }
                }, content = confirmTextButton)
            },
            dismissButton = { TextButton(onClick = { pendingDelete.value = null }, content = cancelButtonText) },
        )
    }
}

/** One category line: icon, name, edit and delete buttons, and a handle that reports vertical drags. */
@Composable
internal fun CategoryRow(
    c: CategoryDto,
    onClickEdit: () -> Unit,
    onClickDelete: () -> Unit,
    onDragStart: () -> Unit,
    onDragEnd: () -> Unit,
    onDragBy: (Float) -> Unit,
) {
    val start by rememberUpdatedState(onDragStart)
    val end by rememberUpdatedState(onDragEnd)
    val drag by rememberUpdatedState(onDragBy)
    Row(Modifier.fillMaxSize().clickable(onClick = onClickEdit).padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
        val tint = recordColor(c.color)
        CategoryIconBox(
            iconName = c.icon,
            modifier = Modifier.size(40.dp).clip(CircleShape).background(tint.copy(alpha = 0.09f)),
            tint = tint,
            emojiOverride = c.iconEmoji,
        )
        Spacer(Modifier.width(12.dp))
        Text(c.name, color = Palette.textPrimary, fontSize = 15.sp, modifier = Modifier.weight(1f))
        IconButton(onClick = onClickEdit) { Icon(Icons.Filled.Edit, contentDescription = "编辑", tint = Palette.textMuted) }
        IconButton(onClick = onClickDelete) { Icon(Icons.Filled.Delete, contentDescription = "删除", tint = Palette.textMuted) }
        Icon(
            Icons.Filled.DragHandle,
            contentDescription = "拖动排序",
            tint = Palette.textMuted,
            modifier = Modifier.size(40.dp).padding(8.dp).pointerInput(Unit) {
                detectVerticalDragGestures(
                    onDragStart = { start() },
                    onDragEnd = { end() },
                    onDragCancel = { end() },
                ) { change, dy ->
                    change.consume()
                    drag(dy)
                }
            },
        )
    }
}
