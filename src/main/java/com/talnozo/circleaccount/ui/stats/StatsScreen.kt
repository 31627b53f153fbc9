/*
 * Shows one month of the signed-in user's expense statistics: total, budget use, category
 * distribution and ranking. Login state comes from the stored token, and the selected year and
 * month start at the current ones and change only through the period dialog. A LaunchedEffect
 * keyed on login, year, month and a retry counter fetches stats through AccountRepository into
 * local stats, loading and error state. A when inside the LazyColumn turns that state into a login
 * prompt, a spinner, an error with retry, or the report cards.
 */
package com.talnozo.circleaccount.ui.stats

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talnozo.circleaccount.CircleApp
import com.talnozo.circleaccount.data.repository.AccountRepository
import com.talnozo.circleaccount.ui.bills.formatAmount
import com.talnozo.circleaccount.ui.common.AppCard
import com.talnozo.circleaccount.ui.common.MessageWithAction
import com.talnozo.circleaccount.ui.common.PeriodPickerDialog
import com.talnozo.circleaccount.ui.pages.LoginPage
import com.talnozo.circleaccount.ui.theme.AppColors
import com.talnozo.circleaccount.ui.theme.Palette
import java.util.Calendar
import kotlin.math.roundToInt

@Composable
fun StatsScreen() {
    val ctx = LocalContext.current
    // The application context is cast to CircleApp. remember keeps one container, and one
    // repository built on its api, across recompositions.
    val container = remember(ctx) { (ctx.applicationContext as CircleApp).container }
    val repo = remember(container) { AccountRepository(container.api) }
    // The initial null makes early frames treat the user as logged out until the stored token
    // arrives.
    val token by container.tokenFlow.collectAsState(initial = null)
    val loggedIn = !token.isNullOrBlank()

    var selYear by remember { mutableIntStateOf(Calendar.getInstance().get(Calendar.YEAR)) }
    // Calendar.MONTH is zero-based, so +1 gives 1..12, which matches the label and the month sent
    // in the request.
    var selMonth by remember { mutableIntStateOf(Calendar.getInstance().get(Calendar.MONTH) + 1) }
    var showPeriodPicker by remember { mutableStateOf(false) }
    var showLogin by remember { mutableStateOf(false) }
    var stats by remember { mutableStateOf<AccountRepository.Stats?>(null) }
    var loading by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    // Incremented only by the retry button. Its sole role is as an effect key, so bumping it
    // refetches the same period.
    var retry by remember { mutableIntStateOf(0) }

    // While the login page shows, the code below is not composed, so the fetch effect leaves
    // composition and is cancelled. On return a new effect starts and fetches again.
    if (showLogin) {
        LoginPage(onClose = { showLogin = false })
        return
    }

    // Any key change cancels a running fetch and starts a new one. Clearing stats and error first
    // hides the previous period's data. When logged out, nothing is fetched and loading stays
    // false.
    LaunchedEffect(loggedIn, selYear, selMonth, retry) {
        stats = null
        error = null
        if (!loggedIn) return@LaunchedEffect
        loading = true
        // The period is sent as year-month, e.g. year 2024 and month 3 give "2024-03".
        runCatching { repo.fetchStats("month", String.format("%04d-%02d", selYear, selMonth)) }
            .onSuccess { stats = it }
            .onFailure { error = it.message ?: "加载失败" }
        // Runs after either outcome, so the spinner gives way to the stats or the error text.
        loading = false
    }

    Column(Modifier.fillMaxSize().background(Palette.bgPrimary)) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(Palette.bgCard)
                .padding(start = 16.dp, top = 32.dp, end = 16.dp, bottom = 16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text("统计", modifier = Modifier.weight(1f), color = Palette.textPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            if (loggedIn) {
                Text(
                    text = "${selYear}年${selMonth}月 ▾",
                    modifier = Modifier
                        .clip(RoundedCornerShape(8.dp))
                        .clickable { showPeriodPicker = true }
                        .padding(horizontal = 8.dp, vertical = 4.dp),
                    color = AppColors.primary,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium,
                )
            }
        }
        LazyColumn(
            modifier = Modifier.fillMaxWidth().weight(1f).padding(horizontal = 16.dp),
            contentPadding = PaddingValues(bottom = 24.dp),
        ) {
            val s = stats
            // Branches are checked in order: login, loading, error, then data. When none holds,
            // for instance before the first fetch has begun, the list is empty.
            when {
                !loggedIn -> item {
                    MessageWithAction("登录后查看你的收支统计", "登录 / 注册") { showLogin = true }
                }
                loading -> item {
                    Box(Modifier.fillMaxWidth().padding(48.dp), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator(color = AppColors.primary)
                    }
                }
                error != null -> item {
                    MessageWithAction(error ?: "", "重试") { retry++ }
                }
                s != null -> {
                    item(content = StatsScreenItems.topSpacerItem)
                    item {
                        AppCard(Modifier.fillMaxWidth()) {
                            Text("${s.monthLabel} · 总支出", color = Palette.textMuted, fontSize = 13.sp)
                            Spacer(Modifier.height(6.dp))
                            Text(formatAmount(s.totalExpense), color = Palette.textPrimary, fontSize = 28.sp, fontWeight = FontWeight.Bold)
                            Spacer(Modifier.height(6.dp))
                            Text(s.compareDesc, color = Palette.textSecondary, fontSize = 13.sp)
                        }
                    }
                    item(content = StatsScreenItems.spacerAfterTotalItem)
                    item {
                        AppCard(Modifier.fillMaxWidth()) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Text("预算已用", modifier = Modifier.weight(1f), color = Palette.textDark, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                                // budgetUsedPercent is a fraction, e.g. 0.856 shows as 86%.
                                Text("${(s.budgetUsedPercent * 100).roundToInt()}%", color = Palette.textDark, fontSize = 14.sp)
                            }
                            Spacer(Modifier.height(8.dp))
                            LinearProgressIndicator(
                                progress = { s.budgetUsedPercent.toFloat().coerceIn(0f, 1f) },
                                modifier = Modifier.fillMaxWidth().height(8.dp).clip(RoundedCornerShape(4.dp)),
                                color = if (s.budgetUsedPercent > 1) AppColors.accentRed else AppColors.primary,
                                trackColor = Palette.bgSecondary,
                            )
                            Spacer(Modifier.height(8.dp))
                            Text("预算剩余 ${formatAmount(s.budgetRemaining)}", color = Palette.textMuted, fontSize = 12.sp)
                        }
                    }
                    item(content = StatsScreenItems.spacerAfterBudgetItem)
                    item {
                        AppCard(Modifier.fillMaxWidth()) {
                            Text("支出构成", color = Palette.textDark, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                            Spacer(Modifier.height(12.dp))
                            // An empty distribution shows a placeholder; otherwise a stacked bar
                            // is drawn above a legend.
                            if (s.distribution.isEmpty()) {
                                Text("本期暂无支出", color = Palette.textMuted, fontSize = 13.sp)
                            } else {
                                Row(Modifier.fillMaxWidth().height(12.dp).clip(RoundedCornerShape(6.dp))) {
                                    // Only positive amounts get a segment, because Compose weights
                                    // must be greater than zero. Each segment's width is its share
                                    // of the positive total, e.g. 300 and 100 give 75% and 25%.
                                    // The legend below still lists every entry.
                                    s.distribution.filter { it.amount > 0 }.forEach {
                                        Box(Modifier.weight(it.amount.toFloat()).fillMaxHeight().background(it.color))
                                    }
                                }
                                s.distribution.forEach {
                                    Row(Modifier.padding(top = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                                        Box(Modifier.size(8.dp).clip(CircleShape).background(it.color))
                                        Spacer(Modifier.width(8.dp))
                                        Text(it.name, modifier = Modifier.weight(1f), color = Palette.textSecondary, fontSize = 13.sp)
                                        Text(formatAmount(it.amount), color = Palette.textSecondary, fontSize = 13.sp)
                                    }
                                }
                            }
                        }
                    }
                    item(content = StatsScreenItems.spacerAfterDistributionItem)
                    item {
                        AppCard(Modifier.fillMaxWidth()) {
                            Text("支出排行", color = Palette.textDark, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                            s.ranking.forEach { RankRow(it) }
                        }
                    }
                    item(content = StatsScreenItems.bottomSpacerItem)
                }
            }
        }
    }

    // The dialog is always composed and shown through visible. Confirming sets year and month,
    // which are effect keys, so a new fetch follows; the first callback argument is ignored.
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
 * Draws one ranking entry: rank, name, share with one decimal, amount, and a bar of the share. The
 * bar is indented 24dp so it starts under the name, past the 24dp rank column.
 */
@Composable
private fun RankRow(r: AccountRepository.RankItem) {
    Column(Modifier.padding(top = 12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("${r.rank}", modifier = Modifier.width(24.dp), color = Palette.textMuted, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            Text(r.name, modifier = Modifier.weight(1f), color = Palette.textDark, fontSize = 14.sp)
            // percent is a fraction, e.g. 0.125 shows as "12.5%".
            Text(String.format("%.1f%%", r.percent * 100), color = Palette.textMuted, fontSize = 12.sp)
            Spacer(Modifier.width(12.dp))
            Text(formatAmount(r.amount), color = Palette.textDark, fontSize = 14.sp, fontWeight = FontWeight.Medium)
        }
        Spacer(Modifier.height(6.dp))
        LinearProgressIndicator(
            progress = { r.percent.toFloat() },
            modifier = Modifier.fillMaxWidth().padding(start = 24.dp).height(4.dp).clip(RoundedCornerShape(2.dp)),
            color = r.color,
            trackColor = Palette.bgSecondary,
        )
    }
}
