/*
 * Lets the user set a monthly budget for each category in the current month, then save those
 * amounts together with their sum as the month's total budget. When the screen opens, one request
 * loads the categories with any amounts already stored. Those amounts become editable text in a
 * map keyed by category id, and the running total, the rows and the save action all read that map.
 * Saving sends the category batch first and sends the total only after the batch succeeds. A
 * response with a non-zero code is treated as a failure, which shows its message and re-enables
 * the button.
 */
package com.talnozo.circleaccount.ui.budget

import android.content.ContextWrapper
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talnozo.circleaccount.CircleApp
import com.talnozo.circleaccount.data.remote.BudgetDto
import com.talnozo.circleaccount.data.remote.CategoryBudgetBatchItem
import com.talnozo.circleaccount.data.remote.CategoryBudgetBatchRequest
import com.talnozo.circleaccount.data.remote.CategoryBudgetItemDto
import com.talnozo.circleaccount.ui.theme.AppColors
import com.talnozo.circleaccount.ui.theme.CategoryIconBox
import com.talnozo.circleaccount.ui.theme.Palette
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch

/* ── 主屏幕 ── */

@Composable
fun AddBudgetScreen(
    onBack: () -> Unit,
    onSaved: () -> Unit = onBack,
) {
    val context = LocalContext.current
    // The cast needs the context to be a ContextWrapper whose applicationContext is a CircleApp,
    // or it throws. The result is remembered per context, so the lookup runs again only if the
    // context changes.
    val container = remember(context) {
        ((context as ContextWrapper).applicationContext as CircleApp).container
    }
    // The scope belongs to this composition, so a save still in progress is cancelled if the
    // screen leaves composition.
    val scope = rememberCoroutineScope()

    // The month is fixed for as long as this screen stays in composition, so loading and saving
    // both use the month the screen opened in. The pattern always gives a four-digit year, a dash
    // and a two-digit month, the "yyyy-MM" form the budget endpoints take.
    val currentMonth = remember { SimpleDateFormat("yyyy-MM", Locale.CHINA).format(Date()) }

    // 分类列表 + 已有预算
    val categories = remember { mutableStateOf<List<CategoryBudgetItemDto>>(emptyList()) }
    // The raw text is kept rather than numbers so that partial input such as "12." stays as typed.
    // Values are parsed only when the total is summed and when the batch is built.
    val inputs = remember { mutableStateOf<Map<Int, String>>(emptyMap()) } // categoryId → amount string
    // Starts true so the save button is disabled until the first load has finished, whether it
    // succeeded or failed.
    val loading = remember { mutableStateOf(true) }
    // Reset only on failure. After a successful save, onSaved is expected to leave the screen, so
    // the button stays disabled.
    val saving = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }

    // 加载分类和已有预算
    LaunchedEffect(currentMonth) {
        loading.value = true
        // A failed request leaves the categories empty and shows why. loading is cleared in both
        // cases.
        runCatching { container.api.getCategoryBudgets(currentMonth) }
            .onFailure { error.value = "加载失败:${it.message ?: "网络异常"}" }
            .getOrNull()?.data?.let { data ->
            categories.value = data.list
            // Stored amounts become prefilled text: 1500.0 becomes "1500" and 99.5 becomes "99.5".
            // Zero or negative amounts become blank so that the placeholder shows instead. If
            // category ids repeat, associate keeps the last one.
            inputs.value = data.list.associate { cat ->
                cat.category_id to if (cat.amount > 0.0) formatAmountInput(cat.amount) else ""
            }
        }
        loading.value = false
    }

    // Recomputed on every recomposition. Blank or unparseable entries such as "." are skipped, so
    // "100", "" and "20.5" add up to 120.5. Negative values cannot be typed because the field
    // filter drops '-'.
    val totalBudget = inputs.value.values.mapNotNull { it.toDoubleOrNull() }.sum()

    // The bottom bar is aligned inside this Box and drawn over the scrolling column.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Palette.bgPrimary),
    ) {
        // The bottom padding keeps space under the overlaid bottom bar.
        Column(modifier = Modifier.fillMaxSize().padding(bottom = 100.dp)) {
            // ── 顶栏 ──
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Palette.bgCard)
                    .padding(start = 16.dp, top = 48.dp, end = 16.dp, bottom = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(
                    modifier = Modifier
                        .size(32.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .clickable { onBack() },
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        imageVector = Icons.Filled.ArrowBack,
                        contentDescription = "返回",
                        tint = Palette.textDark,
                        modifier = Modifier.size(20.dp),
                    )
                }
                Spacer(Modifier.width(12.dp))
                Text(
                    text = "添加预算",
                    color = Palette.textDark,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.weight(1f),
                )
                // Shows the same fixed month that loading and saving use.
                Text(
                    text = currentMonth,
                    color = Palette.textMuted,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Medium,
                )
            }

            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp),
            ) {
                // 说明条
                item(content = AddBudgetScreenItems.topSpacerItem)
                item(content = AddBudgetScreenItems.introCardItem)
                item(content = AddBudgetScreenItems.introSpacerItem)

                // 分类列
                item {
                    Text(
                        text = "预算类型",
                        color = Palette.textMuted,
                        fontSize = 12.sp,
                        modifier = Modifier.padding(start = 4.dp, bottom = 8.dp),
                    )
                }

                // 表格头
                item {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 6.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text("分类", color = Palette.textMuted, fontSize = 12.sp, modifier = Modifier.weight(0.6f))
                        Text("月预算（元）", color = Palette.textMuted, fontSize = 12.sp, modifier = Modifier.weight(0.4f))
                    }
                }

                // If loading fails, categories stays empty, so the no-categories item shows after
                // a failed load as well as for a real empty list.
                if (loading.value) {
                    item(content = AddBudgetScreenItems.loadingItem)
                } else if (categories.value.isEmpty()) {
                    item(content = AddBudgetScreenItems.noCategoriesItem)
                } else {
                    // Uses the private count-based overload at the end of this document. Rows are
                    // keyed by position.
                    items(categories.value.size) { idx ->
                        val cat = categories.value[idx]
                        // A category with no entry in the map is shown as blank.
                        val amount = inputs.value[categories.value[idx].category_id] ?: ""
                        // The update copies the map and assigns a new instance. Mutating the
                        // current map in place would leave the state value unchanged, and nothing
                        // would recompose.
                        CategoryBudgetInputRow(
                            item = cat,
                            amount = amount,
                            onAmountChange = { newVal ->
                                val updated = inputs.value.toMutableMap()
                                updated[categories.value[idx].category_id] = newVal
                                inputs.value = updated
                            },
                        )
                    }
                }

                item(content = AddBudgetScreenItems.listEndSpacerItem)
                item {
                    Spacer(Modifier.height(8.dp))
                    // The large bottom padding lets this footnote scroll clear of the overlaid
                    // bottom bar.
                    Text(
                        text = "* 仅支持输入分类预算，总预算由所有分类预算汇总",
                        color = Palette.textMuted,
                        fontSize = 11.sp,
                        modifier = Modifier.padding(start = 4.dp, bottom = 120.dp),
                    )
                }
            }
        }

        // ── 底部栏 ──
        Column(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .background(Palette.bgPrimary)
                .padding(16.dp),
        ) {
            // Shows the load error, the validation message, or the save error, whichever was set
            // last.
            error.value?.let {
                Text(it, color = AppColors.accentRed, fontSize = 13.sp, modifier = Modifier.padding(bottom = 8.dp))
            }
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text("本月总预算", color = Palette.textMuted, fontSize = 13.sp, modifier = Modifier.weight(1f))
                // formatNum groups and trims the total, so 1234.5 is shown as "¥1,234.5".
                Text(
                    text = "¥${formatNum(totalBudget)}",
                    color = if (totalBudget > 0) AppColors.primaryDeep else Palette.textMuted,
                    fontSize = 20.sp, fontWeight = FontWeight.Bold,
                )
            }
            // Clicks are ignored and the button is greyed out while loading or saving, so a second
            // tap cannot start a second save.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(56.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(if (saving.value || loading.value) Palette.textMuted else AppColors.primaryDark)
                    .clickable(enabled = !saving.value && !loading.value) {
                        // Blank, unparseable or zero entries are sent as 0 where a budget was
                        // stored, so the server clears it, and are left out elsewhere.
                        val items = categories.value.mapNotNull { cat ->
                            val v = inputs.value[cat.category_id]?.toDoubleOrNull() ?: 0.0
                            // For example, if a category had 500 stored and the field is now
                            // blank, it is sent with 0. If a category had nothing stored and the
                            // field is blank, it is omitted.
                            if (v > 0 || cat.amount > 0) CategoryBudgetBatchItem(cat.category_id, v) else null
                        }
                        // At least one positive amount must be present, so a batch that would only
                        // clear budgets is rejected before any request is made.
                        if (items.none { it.amount > 0 }) {
                            error.value = "请至少填写一个分类预算"
                            return@clickable
                        }
                        error.value = null
                        // Set before launching so that the button disables on the very next frame.
                        saving.value = true
                        scope.launch {
                            runCatching {
                                // A non-zero code is turned into an exception carrying the
                                // server's msg, so the same onFailure path reports both network
                                // errors and rejected requests.
                                container.api.saveCategoryBudgetBatch(
                                    CategoryBudgetBatchRequest(month = currentMonth, items = items)
                                ).also { if (it.code != 0) throw IllegalStateException(it.msg) }
                                // 同时更新总预算
                                if (totalBudget > 0) {
                                    // Runs only after the batch succeeded. If this call fails, the
                                    // category amounts are already stored and a retry sends the
                                    // whole batch again.
                                    container.api.saveBudget(
                                        BudgetDto(month = currentMonth, amount = totalBudget),
                                    ).also { if (it.code != 0) throw IllegalStateException(it.msg) }
                                }
                                // Reached only after every request in this block has returned code
                                // 0.
                                Toast.makeText(context, "预算保存成功", Toast.LENGTH_SHORT).show()
                                onSaved()
                            }.onFailure { e ->
                                error.value = e.message ?: "保存失败"
                                // Clearing saving re-enables the button so the user can retry.
                                saving.value = false
                            }
                        }
                    },
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = if (saving.value) "保存中..." else "保存预算",
                    color = Color.White,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }
    }
}

/**
 * Draws one category row: its icon in the category's colour, its name, and an amount field. The
 * row holds no state of its own. It shows the amount text it is given and passes filtered edits
 * back through onAmountChange, and it adds a border when the amount is a positive number.
 */
@Composable
private fun CategoryBudgetInputRow(
    item: CategoryBudgetItemDto,
    amount: String,
    onAmountChange: (String) -> Unit,
) {
    // "#FF5722" has six hex digits, so alpha is forced to FF, giving 0xFFFF5722. Eight digits are
    // read as ARGB. Any other length, or text that is not hex, falls back to AppColors.primary.
    // The result is remembered per colour string.
    val catColor = remember(item.color) {
        runCatching {
            val hex = item.color.removePrefix("#")
            val value = hex.toLong(16)
            when (hex.length) {
                6 -> Color(value or 0xFF000000L)
                8 -> Color(value)
                else -> AppColors.primary
            }
        }.getOrDefault(AppColors.primary)
    }

    // True only when the text parses to a value above zero, so "0" and "." draw no border.
    val hasAmount = amount.isNotBlank() && (amount.toDoubleOrNull() ?: 0.0) > 0
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(Palette.bgCard)
            .border(
                if (hasAmount) 1.dp else 0.dp,
                if (hasAmount) AppColors.primaryDark else Color.Transparent,
                RoundedCornerShape(12.dp),
            )
            .padding(horizontal = 12.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(modifier = Modifier.size(32.dp)) {
            CategoryIconBox(
                item.icon,
                Modifier.size(32.dp),
                catColor,
                emojiOverride = item.icon_emoji,
            )
        }
        Spacer(Modifier.width(10.dp))
        Text(
            text = item.category_name,
            color = Palette.textDark,
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
            modifier = Modifier.weight(1f),
        )
        // 预算金额输入
        Row(
            modifier = Modifier
                .width(120.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(Palette.bgPrimary)
                .padding(horizontal = 10.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text("¥", color = Palette.textMuted, fontSize = 13.sp)
            Spacer(Modifier.width(4.dp))
            Box(modifier = Modifier.weight(1f)) {
                // The placeholder sits under the text field in the same Box and shows only while
                // the text is completely empty.
                if (amount.isEmpty()) {
                    Text(
                        "不设上限",
                        color = Palette.textMuted.copy(alpha = 0.5f),
                        fontSize = 13.sp,
                    )
                }
                // Every character other than a digit or '.' is dropped, so pasted input like
                // "1,2a" becomes "12". The length of the input is not limited.
                BasicTextField(
                    value = amount,
                    onValueChange = { newVal ->
                        var filtered = newVal.filter { it.isDigit() || it == '.' }
                        // Keep only the first decimal point
                        val dot = filtered.indexOf('.')
                        if (dot != -1) {
                            // For "1.2.3", dot is 1, so the result is "1." followed by "23", which
                            // gives "1.23".
                            filtered = filtered.substring(0, dot + 1) + filtered.substring(dot + 1).replace(".", "")
                        }
                        onAmountChange(filtered)
                    },
                    textStyle = TextStyle(color = Palette.textDark, fontSize = 14.sp, fontWeight = FontWeight.SemiBold),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                    cursorBrush = SolidColor(AppColors.primaryDark),
                )
            }
        }
    }
}

// Index-based items overload taking a plain composable per index
private fun LazyListScope.items(count: Int, itemContent: @Composable (Int) -> Unit) {
    // Passing null as the key makes the lazy list key items by index. The lambda ignores the item
    // scope and passes only the index.
    items(count, null) { idx -> itemContent(idx) }
}

/**
 * Whole numbers drop Double's trailing ".0", so 200.0 becomes "200". Other values use
 * Double.toString, so 12.5 becomes "12.5".
 */
private fun formatAmountInput(value: Double): String {
    if (value % 1.0 == 0.0) {
        return value.toLong().toString()
    }
    return value.toString()
}

/**
 * Formats with US grouping and at most two decimal places, dropping trailing zeros. For example,
 * 1234.5 becomes "1,234.5", 0.0 becomes "0" and 3.456 becomes "3.46". A new NumberFormat is
 * created on each call, so no formatter state is shared between callers.
 */
internal fun formatNum(value: Double): String {
    val nf = NumberFormat.getNumberInstance(Locale.US)
    nf.maximumFractionDigits = 2
    nf.minimumFractionDigits = 0
    return nf.format(value)
}
