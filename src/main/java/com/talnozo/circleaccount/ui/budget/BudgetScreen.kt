/*
 * Shows the budget screen as a monthly or yearly view and loads its data from the app container's
 * API whenever the login state, the refresh trigger or the selected period changes. BudgetScreen
 * keeps period, rows, annual, loading and error in remembered state. A LaunchedEffect fills that
 * state, and the LazyColumn picks one branch from it in this order: logged out, loading, error,
 * then month or year content. Monthly DTOs become BudgetCategory values through toBudgetCategory,
 * and BudgetCategoryRow draws each one with a progress bar. BudgetSummary shows the headline
 * totals for both periods.
 */
package com.talnozo.circleaccount.ui.budget

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LinearProgressIndicator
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talnozo.circleaccount.CircleApp
import com.talnozo.circleaccount.data.remote.AnnualBudgetResponse
import com.talnozo.circleaccount.data.remote.CategoryBudgetItemDto
import com.talnozo.circleaccount.ui.bills.formatAmount
import com.talnozo.circleaccount.ui.common.AppCard
import com.talnozo.circleaccount.ui.common.MessageWithAction
import com.talnozo.circleaccount.ui.theme.AppColors
import com.talnozo.circleaccount.ui.theme.CategoryIconBox
import com.talnozo.circleaccount.ui.theme.Palette
import java.util.Calendar

@Composable
fun BudgetScreen(
    loggedIn: Boolean,
    onRequestLogin: () -> Unit,
    onAddBudget: () -> Unit,
    refreshTrigger: Int,
) {
    val ctx = LocalContext.current
    // The container is looked up once per Context; the cast throws if the application object is
    // not a CircleApp.
    val container = remember(ctx) { (ctx.applicationContext as CircleApp).container }
    // Remembered, so the date is captured at first composition; year and month stay fixed while
    // the screen stays composed, even past the end of a month.
    val now = remember { Calendar.getInstance() }
    val year = now.get(Calendar.YEAR)
    // Calendar.MONTH counts from 0, so 1 is added; the year is padded to four digits and the month
    // to two.
    val month = String.format("%04d-%02d", year, now.get(Calendar.MONTH) + 1)

    var period by remember { mutableStateOf(BudgetPeriod.MONTH) }
    var rows by remember { mutableStateOf<List<BudgetCategory>>(emptyList()) }
    var annual by remember { mutableStateOf<AnnualBudgetResponse?>(null) }
    var loading by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }

    // Restarts whenever loggedIn, refreshTrigger or period changes. The error is cleared first, so
    // an old message does not carry over into the logged-out state.
    LaunchedEffect(loggedIn, refreshTrigger, period) {
        error = null
        // When logged out nothing is fetched, loading is not set here, and rows and annual keep
        // their earlier values.
        if (!loggedIn) return@LaunchedEffect
        loading = true
        runCatching {
            if (period == BudgetPeriod.MONTH) {
                val r = container.api.getCategoryBudgets(month)
                // Today counts as a day left, and the month length comes from the remembered
                // calendar while today comes from a fresh one: a 30-day month on day 28 gives 30 -
                // 28 + 1 = 3.
                val daysLeft = now.getActualMaximum(Calendar.DAY_OF_MONTH) - Calendar.getInstance().get(Calendar.DAY_OF_MONTH) + 1
                // A null data field throws with the server's msg so onFailure shows it; only
                // categories with a positive amount become rows.
                rows = (r.data ?: throw IllegalStateException(r.msg)).list.filter { it.amount > 0 }.map { it.toBudgetCategory(daysLeft) }
            } else {
                val r = container.api.getAnnualBudget(year)
                annual = r.data ?: throw IllegalStateException(r.msg)
            }
        }.onFailure { error = it.message ?: "加载失败" }
        // Reached after both success and failure, because runCatching holds the exception instead
        // of rethrowing it.
        loading = false
    }

    Column(Modifier.fillMaxSize().background(Palette.bgPrimary)) {
        Column(Modifier.fillMaxWidth().background(Palette.bgCard).padding(start = 16.dp, top = 32.dp, end = 16.dp, bottom = 16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("预算计划", modifier = Modifier.weight(1f), color = Palette.textPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                Text(
                    text = "设置预算",
                    modifier = Modifier
                        .clip(RoundedCornerShape(999.dp))
                        .background(AppColors.primary)
                        .clickable { onAddBudget() }
                        .padding(horizontal = 14.dp, vertical = 6.dp),
                    color = Color.White,
                    fontSize = 13.sp,
                )
            }
            Spacer(Modifier.height(12.dp))
            // Segmented toggle: tapping a label sets period, which restyles the pills and also
            // restarts the LaunchedEffect above.
            Row(Modifier.clip(RoundedCornerShape(10.dp)).background(Palette.bgSecondary).padding(3.dp)) {
                listOf(BudgetPeriod.MONTH to "月度", BudgetPeriod.YEAR to "年度").forEach { (p, label) ->
                    Text(
                        text = label,
                        modifier = Modifier
                            .clip(RoundedCornerShape(8.dp))
                            .background(if (period == p) Palette.bgCard else Color.Transparent)
                            .clickable { period = p }
                            .padding(horizontal = 20.dp, vertical = 6.dp),
                        color = if (period == p) AppColors.primaryDeep else Palette.textMuted,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Medium,
                    )
                }
            }
        }
        LazyColumn(Modifier.fillMaxWidth().weight(1f), contentPadding = PaddingValues(top = 12.dp, bottom = 24.dp)) {
            // The branches are checked in order, so a logged-out user never sees the spinner or an
            // error, and an error hides any rows from an earlier load.
            if (!loggedIn) {
                item { MessageWithAction("登录后查看你的预算", "登录 / 注册", onRequestLogin) }
            } else if (loading) {
                item {
                    Box(Modifier.fillMaxWidth().padding(48.dp), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator(color = AppColors.primary)
                    }
                }
            } else if (error != null) {
                item {
                    Text(error ?: "", modifier = Modifier.fillMaxWidth().padding(32.dp), color = Palette.textMuted, fontSize = 14.sp)
                }
            } else if (period == BudgetPeriod.MONTH) {
                // Totals cover only the filtered rows. Remaining is clamped at zero: a total of
                // 500 with 620 used shows 0 instead of -120.
                val total = rows.sumOf { it.budget }
                val used = rows.sumOf { it.used }
                item { BudgetSummary("本月预算", total, "已用", used, "剩余", (total - used).coerceAtLeast(0.0)) }
                if (rows.isEmpty()) {
                    item(content = BudgetScreenItems.monthEmptyItem)
                } else {
                    // The items have no keys, so rows are tracked by their position in the list.
                    items(rows) { BudgetCategoryRow(it) }
                }
            } else {
                val a = annual
                // The monthly average is the annual total divided by 12, so 6000 gives 500; a null
                // response shows zeros in all three figures.
                item { BudgetSummary("${year}年预算", a?.annual ?: 0.0, "截至本月", a?.ytd ?: 0.0, "月均", (a?.annual ?: 0.0) / 12) }
                item(content = BudgetScreenItems.monthlyBudgetsTitleItem)
                // The empty state shows when no month has a positive amount, even if all the month
                // entries are present.
                if (a == null || a.months.none { it.amount > 0 }) {
                    item(content = BudgetScreenItems.yearEmptyItem)
                } else {
                    // Keys must be unique within a LazyColumn, so each month string may appear
                    // only once in the response.
                    items(a.months, key = { it.month }) { m ->
                        Row(
                            Modifier.padding(horizontal = 16.dp, vertical = 3.dp).fillMaxWidth()
                                .clip(RoundedCornerShape(10.dp)).background(Palette.bgCard).padding(horizontal = 14.dp, vertical = 12.dp),
                        ) {
                            // Shows the part after the first dash as a number, so a value ending
                            // in "-03" shows 3; if that part is not numeric, the whole month
                            // string is shown.
                            Text("${m.month.substringAfter('-').toIntOrNull() ?: m.month}月", modifier = Modifier.weight(1f), color = Palette.textDark, fontSize = 14.sp)
                            Text(
                                if (m.amount > 0) formatAmount(m.amount) else "未设置",
                                color = if (m.amount > 0) Palette.textDark else Palette.textMuted,
                                fontSize = 14.sp,
                                fontWeight = FontWeight.Medium,
                            )
                        }
                    }
                }
            }
        }
    }
}

/** A category with a budget: share of 80% or more warns, spending above the budget is the overspend. */
internal fun CategoryBudgetItemDto.toBudgetCategory(daysLeft: Int): BudgetCategory {
    // The overspend is the spending above the budget and is never negative: 120 used against 100
    // gives 20, and 80 used gives 0.
    val over = (used - amount).coerceAtLeast(0.0)
    // Any failure to parse the colour string falls back to the primary colour. A warning needs no
    // overspend and at least 80% used: 85 of 100 warns, and 100 of 100 also warns because over is
    // 0 and the ratio is 1.0.
    return BudgetCategory(
        name = category_name,
        used = used,
        budget = amount,
        daysLeft = daysLeft,
        icon = icon,
        iconEmoji = icon_emoji,
        color = runCatching { Color(android.graphics.Color.parseColor(color)) }.getOrDefault(AppColors.primary),
        warning = if (over == 0.0 && amount > 0 && used / amount >= 0.8) "即将超支" else null,
        overAmount = over,
    )
}

@Composable
fun CategoryBudgetEmpty(modifier: Modifier = Modifier) {
    // The caller's modifier comes first, so padding passed in sits outside the card's clip and
    // background.
    Column(
        modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(Palette.bgCard).padding(horizontal = 24.dp, vertical = 32.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text("还没有设置预算", color = Palette.textDark, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(4.dp))
        Text("点击右上角「设置预算」为各分类设置月度上限", color = Palette.textMuted, fontSize = 12.sp)
    }
}

@Composable
private fun BudgetSummary(title: String, total: Double, leftLabel: String, leftValue: Double, rightLabel: String, rightValue: Double) {
    // The outer padding comes before fillMaxWidth, so the card fills the width that is left after
    // the 16dp side insets.
    AppCard(Modifier.padding(horizontal = 16.dp).padding(bottom = 8.dp).fillMaxWidth()) {
        Text(title, color = Palette.textMuted, fontSize = 13.sp)
        Text(formatAmount(total), color = Palette.textPrimary, fontSize = 26.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(8.dp))
        Row {
            // The left text takes the spare width through weight, which pushes the right label to
            // the end of the row.
            Text("$leftLabel ${formatAmount(leftValue)}", modifier = Modifier.weight(1f), color = Palette.textSecondary, fontSize = 13.sp)
            Text("$rightLabel ${formatAmount(rightValue)}", color = Palette.textSecondary, fontSize = 13.sp)
        }
    }
}

@Composable
private fun BudgetCategoryRow(c: BudgetCategory) {
    AppCard(Modifier.padding(horizontal = 16.dp, vertical = 4.dp).fillMaxWidth(), padding = 14.dp) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The background is the category colour at 12% alpha, behind the icon drawn in full
            // colour.
            CategoryIconBox(c.icon, Modifier.size(36.dp).clip(RoundedCornerShape(10.dp)).background(c.color.copy(alpha = 0.12f)), c.color, emojiOverride = c.iconEmoji)
            Spacer(Modifier.width(10.dp))
            Column(Modifier.weight(1f)) {
                Text(c.name, color = Palette.textDark, fontSize = 14.sp, fontWeight = FontWeight.Medium)
                // Every row shows the same daysLeft, because it is computed once per load.
                Text("剩余 ${c.daysLeft} 天", color = Palette.textMuted, fontSize = 11.sp)
            }
            Text("${formatAmount(c.used)} / ${formatAmount(c.budget)}", color = Palette.textDark, fontSize = 13.sp)
        }
        Spacer(Modifier.height(10.dp))
        // Progress is used divided by budget, clamped to 0..1, so an overspent category shows a
        // full bar. The bar is red when overspent, amber when a warning is set, and otherwise the
        // category colour.
        LinearProgressIndicator(
            progress = { (c.used / c.budget).toFloat().coerceIn(0f, 1f) },
            modifier = Modifier.fillMaxWidth().height(6.dp).clip(RoundedCornerShape(3.dp)),
            color = if (c.overAmount > 0) AppColors.accentRed else if (c.warning != null) AppColors.accentAmber else c.color,
            trackColor = Palette.bgSecondary,
        )
        Spacer(Modifier.height(8.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Shows either the overspend or the remainder. overAmount is 0 exactly when used is at
            // or below the budget, so the remainder shown here is never negative.
            if (c.overAmount > 0) {
                Text("已超支 ${formatAmount(c.overAmount)}", modifier = Modifier.weight(1f), color = AppColors.accentRed, fontSize = 12.sp, fontWeight = FontWeight.Medium)
            } else {
                Text("剩余 ${formatAmount(c.budget - c.used)}", modifier = Modifier.weight(1f), color = Palette.textMuted, fontSize = 12.sp)
            }
            // The chip appears only on rows that carry a warning, that is, at least 80% used and
            // not overspent.
            c.warning?.let {
                Text(it, modifier = Modifier.clip(RoundedCornerShape(6.dp)).background(AppColors.bgAmberLight).padding(horizontal = 6.dp, vertical = 2.dp), color = AppColors.accentAmberText, fontSize = 11.sp)
            }
        }
    }
}
