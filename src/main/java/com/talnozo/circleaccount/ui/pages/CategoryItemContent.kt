/*
 * Renders one 80dp row of a drag-to-reorder category list and connects the edit, delete and drag
 * callbacks of CategoryRow to state that the caller owns. While a row is dragged, its dy deltas
 * build up in dragOffsetY. Once that offset rounds to at least one row height, the row moves
 * within categories, the offset is reduced by the distance it moved, and the new id order is sent
 * to the server. draggingId marks the single row that follows the pointer.
 */
package com.talnozo.circleaccount.ui.pages

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp

import com.talnozo.circleaccount.data.local.AppContainer
import com.talnozo.circleaccount.data.remote.CategoryDto
import com.talnozo.circleaccount.data.remote.CategorySortRequest
import com.talnozo.circleaccount.ui.theme.AppColors
import com.talnozo.circleaccount.ui.theme.Palette

import kotlin.math.roundToInt

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * One lock shared by every row, so sort requests from different rows and drags run one at a time.
 */
private val sortLock = Mutex()

@Composable
fun LazyItemScope.CategoryItemContent(
    index: Int,
    items: List<CategoryDto>,
    draggingId: MutableState<Int?>,
    dragOffsetY: MutableState<Float>,
    itemHeightPx: Float,
    scope: CoroutineScope,
    container: AppContainer,
    pendingEdit: MutableState<CategoryDto?>,
    pendingDelete: MutableState<CategoryDto?>,
    categories: MutableState<List<CategoryDto>>,
) {
    // The row's data comes from items by position, but moves find the row in categories.value by
    // id, so the two lists may differ in order.
    val dto = items[index]
    // 仅正在拖拽的条目跟随偏移
    val offsetY = if (draggingId.value == dto.id) dragOffsetY.value else 0f
    // graphicsLayer shifts only the drawing, so the row follows the pointer without changing the
    // list layout.
    Box(
        Modifier
            .fillMaxWidth()
            .height(80.dp)
            .graphicsLayer { translationY = offsetY }
            .background(
                if (draggingId.value == dto.id) AppColors.primaryBg else Color.Transparent
            ),
    ) {
        CategoryRow(
            c = dto,
            onClickEdit = { pendingEdit.value = dto },
            onClickDelete = { pendingDelete.value = dto },
            onDragStart = { draggingId.value = dto.id; dragOffsetY.value = 0f },
            onDragEnd = { draggingId.value = null; dragOffsetY.value = 0f },
            onDragBy = { dy ->
                dragOffsetY.value = dragOffsetY.value + dy
                val slotOffset = (dragOffsetY.value / itemHeightPx).roundToInt()
                val from = categories.value.indexOfFirst { it.id == dto.id }
                if (slotOffset != 0 && from >= 0) {
                    // With itemHeightPx 200 and an offset of 250, slotOffset is 1 and a row at
                    // index 3 goes to 4; coerceIn keeps moves at either end inside the list.
                    val newIdx = (from + slotOffset).coerceIn(0, categories.value.lastIndex)
                    if (newIdx != from) {
                        val list = categories.value.toMutableList()
                        val moved = list.removeAt(from)
                        list.add(newIdx, moved)
                        categories.value = list
                        // Keeps the row under the pointer: 250 - 1 × 200 leaves 50, so the next
                        // delta does not move the row again.
                        dragOffsetY.value -= (newIdx - from) * itemHeightPx
                        // 把新的列表顺序写回后端
                        scope.launch {
                            // A failed request is dropped and the local order stays as dragged. One
                            // request at a time, in drag order, so the last order the server gets is
                            // the one on screen.
                            sortLock.withLock {
                                runCatching {
                                    // Sends the list copy taken at this move, so each request
                                    // carries the order shown just after its own step.
                                    container.api.sortCategories(CategorySortRequest(list.map { it.id }))
                                }
                            }
                        }
                    }
                }
            },
        )
    }
    // Leaves out the divider after the last row, judged by the size of categories and not items.
    if (index < categories.value.size - 1) {
        HorizontalDivider(
            Modifier.padding(start = 68.dp),
            thickness = 0.5.dp,
            color = Palette.divider,
        )
    }
}
