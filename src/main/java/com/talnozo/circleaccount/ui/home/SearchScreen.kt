/*
 * A full-screen search. On entry it loads every bill into memory page by page, then on each
 * recomposition filters that list against the trimmed query and shows the matching rows as bill
 * cards. The all state is null while loading and a list afterwards, and this drives the status
 * line. Typing changes only query, so it makes no further requests.
 */
package com.talnozo.circleaccount.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talnozo.circleaccount.CircleApp
import com.talnozo.circleaccount.data.remote.ApiService
import com.talnozo.circleaccount.data.remote.TransactionDto
import com.talnozo.circleaccount.ui.bills.BillCard
import com.talnozo.circleaccount.ui.bills.toBillRow
import com.talnozo.circleaccount.ui.theme.AppColors
import com.talnozo.circleaccount.ui.theme.Palette

/** 搜索账单：没有搜索接口，取回全部账单后按备注、分类在本地过滤。 */
@Composable
fun SearchScreen(onClose: () -> Unit) {
    val ctx = LocalContext.current
    val container = remember(ctx) { (ctx.applicationContext as CircleApp).container }
    var query by remember { mutableStateOf("") }
    // null means the fetch has not finished. A failed fetch becomes an empty list, so it reads as
    // no matches rather than as still searching.
    var all by remember { mutableStateOf<List<TransactionDto>?>(null) }

    LaunchedEffect(Unit) {
        // Runs once each time the screen enters composition. Any exception from any page discards
        // the pages already read and leaves an empty list.
        all = runCatching { fetchAllTransactions(container.api) }.getOrDefault(emptyList())
    }
    val q = query.trim()
    // The q.isNotEmpty() check comes first, so a blank query lists nothing. Matches ignore case,
    // so ab finds a note containing AB.
    val results = all.orEmpty()
        .filter { q.isNotEmpty() && (it.note.contains(q, true) || it.categoryName.contains(q, true)) }
        .map { it.toBillRow() }

    // 盖在当前页面之上，并吞掉点击，不让它们落到下面的页面。
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Palette.bgPrimary)
            .pointerInput(Unit) {},
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 4.dp, top = 24.dp, end = 16.dp, bottom = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(onClick = onClose) {
                Icon(Icons.Filled.ChevronLeft, contentDescription = "返回", tint = Palette.textPrimary)
            }
            Row(
                modifier = Modifier
                    .weight(1f)
                    .height(40.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(Palette.bgCard)
                    .padding(horizontal = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(Icons.Filled.Search, contentDescription = null, modifier = Modifier.size(16.dp), tint = Palette.textMuted)
                Spacer(Modifier.width(8.dp))
                Box(Modifier.weight(1f)) {
                    // The placeholder is drawn under the field in the same Box and disappears once
                    // query has any character, even a space.
                    if (query.isEmpty()) Text("搜索备注、分类...", color = Palette.textMuted, fontSize = 14.sp)
                    BasicTextField(
                        value = query,
                        onValueChange = { query = it },
                        singleLine = true,
                        textStyle = TextStyle(color = Palette.textPrimary, fontSize = 14.sp),
                        cursorBrush = SolidColor(AppColors.primaryDark),
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
            }
        }
        // The status line shows only for a non-blank query; while all is null it reports
        // searching, even though results is empty.
        if (q.isNotEmpty()) {
            Text(
                text = when {
                    all == null -> "搜索中…"
                    results.isEmpty() -> "没有找到相关账单"
                    else -> "找到 ${results.size} 条账单"
                },
                modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp),
                color = Palette.textMuted,
                fontSize = 13.sp,
            )
        }
        LazyColumn(contentPadding = PaddingValues(bottom = 24.dp)) {
            // Keys are transaction ids, which must be unique within results.
            items(results, key = { it.id }) { row ->
                BillCard(row = row, onClick = {})
                Spacer(Modifier.height(8.dp))
            }
        }
    }
}

/**
 * Walks pages of 100 starting from page 1. It stops on missing data, on an empty page, or once the
 * count reaches total; with total 250 it reads pages 1, 2 and 3, holding 100, 200 and then 250
 * rows.
 */
private suspend fun fetchAllTransactions(api: ApiService): List<TransactionDto> {
    val out = mutableListOf<TransactionDto>()
    var page = 1
    while (true) {
        // A response without data ends the loop and keeps what was read so far.
        val data = api.listTransactions(page, 100).data ?: break
        out += data.list
        // The empty-page check ends the loop even if total is higher than the number of rows the
        // server returns.
        if (data.list.isEmpty() || out.size >= data.total) break
        page++
    }
    return out
}
