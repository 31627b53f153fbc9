/*
 * Shows one month of the user's bills as a list, with type tabs, a month picker and a card of
 * income, expense and balance totals. A `LaunchedEffect` keyed on year, month, tab and login state
 * calls `loadBills`. `loadBills` pages through the transactions API for that month's second-based
 * time range, converts each item with `toBillRow` and returns the rows and sums through a callback
 * that writes the screen's state. Tapping a card stores it in `selectedBill`, which swaps the
 * whole screen for `BillDetailPage`. A save there runs the same `loadBills` path in the screen's
 * coroutine scope.
 */
package com.talnozo.circleaccount.ui.bills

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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talnozo.circleaccount.CircleApp
import com.talnozo.circleaccount.data.model.BillRow
import com.talnozo.circleaccount.data.remote.TransactionDto
import com.talnozo.circleaccount.data.repository.AccountRepository
import com.talnozo.circleaccount.ui.common.PeriodPickerDialog
import com.talnozo.circleaccount.ui.pages.BillDetailPage
import com.talnozo.circleaccount.ui.theme.AppColors
import com.talnozo.circleaccount.ui.theme.Palette
import java.text.NumberFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/**
 * Entry composable for the bills tab. `onSecondaryChange` tells the parent whether the detail page
 * is covering the list. `onOpenSearch` is only ever called with true. `onRequestLogin` is wired to
 * the logged-out prompt's button.
 */
@Composable
fun BillsScreen(
    loggedIn: Boolean = false,
    onOpenSearch: (Boolean) -> Unit = {},
    onBillClick: (BillRow) -> Unit = {},
    onSecondaryChange: (Boolean) -> Unit = {},
    onRequestLogin: () -> Unit = {},
) {
    val ctx = LocalContext.current
    // The application context must be a `CircleApp`, or this cast throws; the container is looked
    // up once per context.
    val container = remember(ctx) { (ctx.applicationContext as CircleApp).container }
    // One repository per container, so recompositions reuse it instead of building a new one each
    // time.
    val repo = remember(container) { AccountRepository(container.api) }
    val scope = rememberCoroutineScope()

    // Index into `tabs`; `loadBills` maps 1, 2 and 3 to expense, income and transfer, and anything
    // else to no type.
    var filterIndex by remember { mutableIntStateOf(0) }
    var selectedBill by remember { mutableStateOf<BillRow?>(null) }
    var showPeriodPicker by remember { mutableStateOf(false) }
    var selYear by remember { mutableIntStateOf(Calendar.getInstance().get(Calendar.YEAR)) }
    // Stored 1-based: `Calendar.MONTH` counts from 0, so March gives 2 + 1 = 3, and `loadBills`
    // subtracts the 1 again.
    var selMonth by remember { mutableIntStateOf(Calendar.getInstance().get(Calendar.MONTH) + 1) }

    var bills by remember { mutableStateOf<List<BillRow>>(emptyList()) }
    var monthIncome by remember { mutableStateOf(0.0) }
    var monthExpense by remember { mutableStateOf(0.0) }
    var loading by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }

    // Keyed on the boolean rather than the bill, so the parent is told only when the detail page
    // opens or closes.
    LaunchedEffect(selectedBill != null) {
        onSecondaryChange(selectedBill != null)
    }

    // While a bill is selected, the `return` below skips the rest of the body. The list's load
    // effect therefore leaves composition and is cancelled, and it runs afresh when the detail
    // page closes.
    if (selectedBill != null) {
        BillDetailPage(
            onClose = { selectedBill = null },
            bill = selectedBill!!,
            onSaved = {
                val targetId = selectedBill?.id
                selectedBill = null
                if (targetId != null && targetId > 0) {
                    // Period and tab are copied into locals, so the coroutine loads what was shown
                    // at save time even if the state changes meanwhile.
                    val year = selYear
                    val month = selMonth
                    val filter = filterIndex
                    scope.launch {
                        // A failed reload keeps the shown rows; the list's own load reports it.
                        runCatching {
                            // This callback sets rows and sums but leaves `error` as it was.
                            loadBills(
                                repo,
                                year,
                                month,
                                filter,
                            ) { result ->
                                bills = result.list
                                monthIncome = result.incomeSum
                                monthExpense = result.expenseSum
                            }
                        }
                    }
                }
            },
        )
        return
    }

    // The order must match the index mapping in `loadBills`: all, expense, income, transfer.
    val tabs = listOf("全部", "支出", "收入", "转账")

    // 拉取当月账单 — 依赖登录状态、年/月、tab
    LaunchedEffect(selYear, selMonth, filterIndex, loggedIn) {
        // When logged out, rows, sums and error are cleared, so nothing loaded in an earlier
        // session stays visible, and no request is made.
        if (!loggedIn) {
            bills = emptyList()
            monthIncome = 0.0
            monthExpense = 0.0
            error = null
            return@LaunchedEffect
        }
        loading = true
        try {
            loadBills(repo, selYear, selMonth, filterIndex) { result ->
                bills = result.list
                monthIncome = result.incomeSum
                monthExpense = result.expenseSum
                // An empty month is reported through `error`, so the empty-state text appears
                // through the same list branch as a failure.
                error = if (result.list.isEmpty()) "暂无账单" else null
            }
        } catch (e: Throwable) {
            // A newer tab or month cancels this load; the new one shows its own result.
            if (e is CancellationException) throw e
            // The rows from the last successful load stay in place, so this message only shows if
            // there were none.
            error = e.message ?: "加载失败"
        }
        loading = false
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Palette.bgPrimary),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // 头部标题
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(Palette.bgCard)
                .padding(start = 0.dp, top = 32.dp, end = 0.dp, bottom = 16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 16.dp, top = 0.dp, end = 16.dp, bottom = 0.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The weight lets the title take the free width and pushes the month chip to the
                // right edge.
                Text(
                    text = "账单记录",
                    modifier = Modifier.weight(1f),
                    color = Palette.textPrimary,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold,
                )
                Row(
                    modifier = Modifier
                        .clip(RoundedCornerShape(8.dp))
                        .clickable { showPeriodPicker = true }
                        .padding(horizontal = 8.dp, vertical = 4.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Only the month is shown; the year chosen in the picker is not shown here.
                    Text(
                        text = "${selMonth}月 ▾",
                        color = AppColors.primary,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Medium,
                    )
                }
            }
            Spacer(modifier = Modifier.height(16.dp))
            // 搜索框（简单占位）
            Row(
                modifier = Modifier
                    .padding(horizontal = 16.dp)
                    .fillMaxWidth()
                    .height(40.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .clickable { onOpenSearch(true) }
                    .background(Palette.bgTertiary)
                    .padding(start = 12.dp, end = 12.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    imageVector = Icons.Filled.Search,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                    tint = Palette.textMuted,
                )
                Spacer(modifier = Modifier.width(8.dp))
                Text(
                    text = "搜索备注、分类...",
                    color = Palette.textMuted,
                    fontSize = 14.sp,
                )
            }
            Spacer(modifier = Modifier.height(16.dp))
            // Tab 行
            Row(
                modifier = Modifier.padding(start = 16.dp, top = 0.dp, end = 16.dp, bottom = 0.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Tapping a tab writes `filterIndex`, which is a key of the load effect, so the
                // month is fetched again with the new type.
                tabs.forEachIndexed { idx, label ->
                    val active = idx == filterIndex
                    val tabModifier = Modifier
                        .clip(RoundedCornerShape(999.dp))
                        .background(if (active) AppColors.primary else AppColors.bgSecondary)
                        .then(if (active) Modifier.shadow(2.dp, RoundedCornerShape(999.dp)) else Modifier)
                    Box(
                        modifier = tabModifier
                            .clickable { filterIndex = idx }
                            .padding(horizontal = 12.dp, vertical = 6.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            text = label,
                            color = if (active) Color.White else Palette.textTertiary,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Medium,
                        )
                    }
                }
            }
        }
        // 统计卡片
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(Palette.bgPrimary)
                .padding(start = 0.dp, top = 12.dp, end = 0.dp, bottom = 12.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            Box(
                modifier = Modifier
                    .padding(horizontal = 16.dp)
                    .fillMaxWidth()
                    .height(76.dp)
                    .shadow(2.dp, RoundedCornerShape(16.dp))
                    .clip(RoundedCornerShape(16.dp))
                    .background(Palette.bgCard)
                    .padding(horizontal = 8.dp, vertical = 16.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                Row(
                    modifier = Modifier.fillMaxSize(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    SummaryColumn("收入", formatAmount(monthIncome), AppColors.accentGreenDeep, modifier = Modifier.weight(1f))
                    VerticalDivider(Palette.bgPrimary)
                    SummaryColumn("支出", formatAmount(monthExpense), AppColors.accentRed, modifier = Modifier.weight(1f))
                    VerticalDivider(Palette.bgPrimary)
                    // The balance is computed here rather than loaded. Income 5000.0 and expense
                    // 3200.5 show as ¥1,800.50. On the transfer tab both sums are 0, so the
                    // balance is ¥0.00.
                    SummaryColumn("结余", formatAmount(monthIncome - monthExpense), AppColors.primary, modifier = Modifier.weight(1f))
                }
            }
        }
        // The weight gives the list all the height left below the header and summary card.
        LazyColumn(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
            contentPadding = PaddingValues(bottom = 100.dp),
        ) {
            // The login prompt is the only content while logged out, because the load effect
            // empties `bills` in that state.
            if (!loggedIn) {
                item {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 24.dp, vertical = 48.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        Column(
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            Text(text = "登录后查看你的账单", color = Palette.textPrimary, fontSize = 16.sp, fontWeight = FontWeight.Medium)
                            Spacer(modifier = Modifier.height(8.dp))
                            Text(text = "登录后即可在此查看所有收入、支出和转账记录", color = Palette.textMuted, fontSize = 13.sp)
                            Spacer(modifier = Modifier.height(20.dp))
                            Box(
                                modifier = Modifier
                                    .clip(RoundedCornerShape(999.dp))
                                    .background(AppColors.primary)
                                    .clickable { onRequestLogin() }
                                    .padding(horizontal = 28.dp, vertical = 12.dp),
                                contentAlignment = Alignment.TopStart,
                            ) {
                                Text(text = "登录 / 注册", color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Medium)
                            }
                        }
                    }
                }
            }
            // The message shows only when there are no rows. For example, a failed reload over an
            // existing list shows no error.
            if (error != null && bills.isEmpty()) {
                item {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(32.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(text = error ?: "", color = Palette.textMuted, fontSize = 14.sp)
                    }
                }
            }
            // LazyColumn requires each key to be unique within the list; the bill id is.
            items(bills, key = { it.id }) { bill ->
                BillCard(row = bill) {
                    // Setting this makes the next composition take the early-return branch and
                    // show `BillDetailPage`.
                    selectedBill = bill
                }
                Spacer(modifier = Modifier.height(8.dp))
            }
        }
    }

    // The dialog is always composed and shown by the `visible` flag. Confirming ignores the first
    // argument and writes year and month, which re-keys the load effect.
    PeriodPickerDialog(
        visible = showPeriodPicker,
        viewMode = "monthOnly",
        selectedYear = selYear,
        selectedMonth = selMonth,
        onDismiss = { showPeriodPicker = false },
        onConfirm = { _, y, m ->
            selYear = y
            selMonth = m
            showPeriodPicker = false
        },
    )
}

/**
 * Converts a 1-based year and month into an inclusive start/end range in epoch seconds in the
 * device time zone, and maps the tab index to a type filter. It then fetches every page, converts
 * the transactions to rows, and sums income and expense. `onLoaded` runs once, on success only;
 * API exceptions propagate to the caller, whose catch or `runCatching` handles them.
 */
internal suspend fun loadBills(
    repo: AccountRepository,
    year: Int,
    month: Int,
    filterIndex: Int,
    onLoaded: (BillsResult) -> Unit,
) {
    val cal = Calendar.getInstance()
    // `Calendar` months are 0-based, hence `month - 1`; the time is midnight on day 1.
    cal.set(year, month - 1, 1, 0, 0, 0)
    // `getInstance` carries the current milliseconds, which would otherwise leak into the start
    // time.
    cal.set(Calendar.MILLISECOND, 0)
    // The API takes seconds, matching `toBillRow`, which multiplies `date` by 1000 to get back to
    // milliseconds.
    val startTs = cal.timeInMillis / 1000L
    // The calendar is still in the target month, so this gives its real length; month 2 of a leap
    // year gives 29.
    cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH))
    cal.set(Calendar.HOUR_OF_DAY, 23)
    cal.set(Calendar.MINUTE, 59)
    cal.set(Calendar.SECOND, 59)
    // With milliseconds still 0, the end is 23:59:59.000 on the last day, inclusive of that whole
    // final second.
    val endTs = cal.timeInMillis / 1000L
    // Index 0, and any out-of-range index, passes a null type for the all-bills tab.
    val txType = when (filterIndex) {
        1 -> "expense"
        2 -> "income"
        3 -> "transfer"
        else -> null
    }
    /**
     * Pages of 100 rows are requested until the month's total is reached, so the list and both
     * sums cover the whole month.
     */
    val txs = mutableListOf<TransactionDto>()
    do {
        // The page number comes from rows already collected: after 100 rows this asks for page 2.
        // This holds because the loop only continues after full pages.
        val resp = repo.api.listTransactions(
            page = txs.size / 100 + 1,
            pageSize = 100,
            type = txType,
            startDate = startTs,
            endDate = endTs,
        )
        // A missing `data` counts as an empty page, which also ends the loop.
        val page = resp.data?.list ?: emptyList()
        txs += page
    } while (page.size == 100 && txs.size < (resp.data?.total ?: 0))
    val rows = txs.map { it.toBillRow() }
    // `isIncome` is set in `toBillRow` as type == "income", so this matches only the income type.
    val income = rows.filter { it.isIncome }
    /**
     * Only type "expense" counts as expense; transfers count as neither, so on the transfer tab
     * (index 3) both sums stay 0.
     */
    val expense = txs.filter { it.type == "expense" }
    val incomeSum = income.sumOf { it.amount }
    val expenseSum = expense.sumOf { it.amount }
    // Rows keep the server's order; the sums are plain `Double` totals of `amount`.
    onLoaded(BillsResult(rows, incomeSum, expenseSum))
}

/**
 * The server date is in seconds. Tag is always empty, so the tag pill in `BillCard` does not show
 * for these rows. A blank note falls back to the category name, and a null account to a default
 * label.
 */
internal fun TransactionDto.toBillRow(): BillRow {
    val color = parseColor(categoryColor)
    val dateStr = formatDateLabel(date * 1000L)
    return BillRow(
        icon = iconForCategory(categoryName),
        iconBg = color.copy(alpha = 0.09f),
        categoryName = categoryName,
        tag = "",
        account = accountName ?: "默认账户",
        note = if (note.isBlank()) categoryName else note,
        date = dateStr,
        amount = amount,
        isIncome = type == "income",
        iconEmoji = categoryIconEmoji,
        id = id,
    )
}

/**
 * An optional leading '#' is removed, the rest is parsed as hex, and only the low 24 bits are used
 * as RGB with full opacity. "#FF8800" gives red 1.0, green 136/255 ≈ 0.53 and blue 0. In an
 * eight-digit value the top byte is dropped. Anything that fails to parse falls back to the orange
 * accent.
 */
private fun parseColor(hex: String): Color {
    return try {
        val cleaned = if (hex.startsWith("#")) hex.substring(1) else hex
        val v = cleaned.toLong(16)
        Color(((v shr 16) and 0xFF).toFloat() / 255f, ((v shr 8) and 0xFF).toFloat() / 255f, (v and 0xFF).toFloat() / 255f, 1f)
    } catch (e: Exception) {
        AppColors.accentOrange
    }
}

/**
 * Fixed lookup from category name to emoji; names not listed, including ones that differ in any
 * character, get the pin.
 */
private fun iconForCategory(name: String): String = when (name) {
    "餐饮" -> "🍜"
    "交通" -> "🚇"
    "工资" -> "💰"
    "兼职" -> "💼"
    "奖金" -> "🎁"
    "理财" -> "📈"
    "购物" -> "🛍️"
    "住房" -> "🏠"
    "居家" -> "🏠"
    "医疗" -> "💊"
    "娱乐" -> "🎮"
    "教育" -> "📚"
    "通讯" -> "📱"
    else -> "📌"
}

/**
 * Month and day are in the device time zone, with no year; month is again 1-based.
 */
private fun formatDateLabel(millis: Long): String {
    val cal = Calendar.getInstance().apply { timeInMillis = millis }
    val month = cal.get(Calendar.MONTH) + 1
    val day = cal.get(Calendar.DAY_OF_MONTH)
    return "${month}月${day}日"
}

/**
 * Label above value, centred in its weighted share of the row. The value never wraps and is drawn
 * past its bounds rather than cut when it is too wide.
 */
@Composable
private fun SummaryColumn(label: String, value: String, color: Color, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier.padding(horizontal = 2.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(text = label, color = Palette.textMuted, fontSize = 12.sp, maxLines = 1)
        Spacer(modifier = Modifier.height(4.dp))
        Text(text = value, color = color, fontSize = 15.sp, fontWeight = FontWeight.Bold, overflow = TextOverflow.Visible, maxLines = 1, softWrap = false)
    }
}

/**
 * A fixed 1 × 40 dp bar separating the summary columns.
 */
@Composable
private fun VerticalDivider(color: Color) {
    Box(
        modifier = Modifier
            .width(1.dp)
            .height(40.dp)
            .background(color),
    )
}

/**
 * Always two decimals, with Chinese-locale grouping and `NumberFormat`'s default half-even
 * rounding: 1234.5 gives "¥1,234.50". A negative value puts the minus after the sign, as in
 * "¥-1,800.50".
 */
internal fun formatAmount(v: Double): String {
    val nf = NumberFormat.getNumberInstance(Locale.CHINA).apply {
        minimumFractionDigits = 2
        maximumFractionDigits = 2
    }
    return "¥" + nf.format(v)
}

/**
 * One bill as a card: icon tile, category with an optional tag, "account · note" on one line, then
 * the signed amount and date on the right. The whole card is the click target.
 */
@Composable
internal fun BillCard(row: BillRow, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .padding(horizontal = 16.dp)
            .fillMaxWidth()
            .shadow(1.dp, RoundedCornerShape(16.dp))
            .clip(RoundedCornerShape(16.dp))
            .background(Palette.bgCard)
            .clickable { onClick() }
            .padding(12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(40.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(row.iconBg),
            contentAlignment = Alignment.Center,
        ) {
            // The card draws `icon`, the emoji chosen by `iconForCategory`, not `iconEmoji`.
            Text(text = row.icon, fontSize = 20.sp)
        }
        Spacer(modifier = Modifier.width(12.dp))
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = row.categoryName,
                    color = Palette.textPrimary,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                if (row.tag.isNotEmpty()) {
                    Spacer(modifier = Modifier.width(6.dp))
                    Text(
                        text = row.tag,
                        color = AppColors.accentGreenDeep,
                        fontSize = 11.sp,
                        modifier = Modifier
                            .clip(RoundedCornerShape(999.dp))
                            .background(AppColors.primaryBg)
                            .padding(horizontal = 6.dp, vertical = 2.dp),
                    )
                }
            }
            Spacer(modifier = Modifier.height(2.dp))
            Text(
                text = "${row.account} · ${row.note}",
                color = Palette.textMuted,
                fontSize = 12.sp,
                maxLines = 1,
            )
        }
        Spacer(modifier = Modifier.width(8.dp))
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.End,
        ) {
            // Any non-income row, transfers included, gets "-", so an expense of 12 reads
            // "-¥12.00".
            val sign = if (row.isIncome) "+" else "-"
            Text(
                text = sign + formatAmount(row.amount),
                color = if (row.isIncome) AppColors.accentGreenDeep else Palette.textPrimary,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
            )
            Spacer(modifier = Modifier.height(2.dp))
            Text(text = row.date, color = Palette.textMuted, fontSize = 11.sp)
        }
    }
}
