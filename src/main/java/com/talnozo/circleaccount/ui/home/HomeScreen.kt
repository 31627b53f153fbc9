/*
 * The home tab shows a header with search and reminder buttons, a card with net asset and this
 * month's income and expense, a row of quick actions and recent bills grouped by day. The route
 * state decides between this list and a sub-page shown in its place; Stats, Budget and AllBills
 * leave through onNavigate instead. The dashboard figures live in one remembered state that
 * loadDashboard fills while logged in and that emptyDashboard resets otherwise, and refreshTrigger
 * forces a reload.
 */
package com.talnozo.circleaccount.ui.home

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
import androidx.compose.material.icons.filled.Notifications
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
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talnozo.circleaccount.CircleApp
import com.talnozo.circleaccount.data.model.Dashboard
import com.talnozo.circleaccount.data.model.QuickActions
import com.talnozo.circleaccount.ui.bills.BillCard
import com.talnozo.circleaccount.ui.common.MessageWithAction
import com.talnozo.circleaccount.ui.bills.formatAmount
import com.talnozo.circleaccount.ui.pages.AccountManagePage
import com.talnozo.circleaccount.ui.pages.CurrencyConvertPage
import com.talnozo.circleaccount.ui.pages.MortgageCalcPage
import com.talnozo.circleaccount.ui.pages.RecurringPage
import com.talnozo.circleaccount.ui.pages.ReminderPage
import com.talnozo.circleaccount.ui.theme.AppColors
import com.talnozo.circleaccount.ui.theme.Palette
import java.util.Calendar

/**
 * Placeholder with zero figures and no bills. Calendar.MONTH counts from 0, so January gives 0 + 1
 * and the label reads 1月; the month is read at each call.
 */
private fun emptyDashboard() = Dashboard(
    0.0, 0.0, 0.0,
    "${Calendar.getInstance().get(Calendar.MONTH) + 1}月净资产",
    QuickActions.figmaDefaults,
    emptyList(),
)

@Composable
fun HomeScreen(
    loggedIn: Boolean,
    onRequestLogin: () -> Unit,
    onOpenSearch: (Boolean) -> Unit,
    onNavigate: (String) -> Unit,
    refreshTrigger: Int,
    onSecondaryChange: (Boolean) -> Unit = {},
) {
    val ctx = LocalContext.current
    // Remembered per context, so the cast to CircleApp and the container lookup are not repeated
    // on every recomposition.
    val container = remember(ctx) { (ctx.applicationContext as CircleApp).container }
    // Kept as a MutableState object rather than a delegated var, so loadDashboard can be handed
    // the state and write into it.
    val dashboard = remember { mutableStateOf(emptyDashboard()) }
    var route by remember { mutableStateOf<HomeRoute?>(null) }
    // Declared above the early return so it stays composed while a sub-page shows. Because it is
    // keyed on the Boolean, it runs once at first composition, reporting false, and again each
    // time a sub-page opens or closes.
    LaunchedEffect(route != null) { onSecondaryChange(route != null) }

    // 子页面在首页内打开；关闭后下面的加载重新进入组合，数据随之刷新。
    route?.let { r ->
        val back = { route = null }
        // Each page gets back, which clears route and brings the list back. Any route without a
        // branch shows nothing here; open never stores Stats, Budget or AllBills.
        when (r) {
            HomeRoute.AccountManage -> AccountManagePage(onBack = back)
            HomeRoute.Recurring -> RecurringPage(onBack = back)
            HomeRoute.Reminder -> ReminderPage(onBack = back)
            HomeRoute.MortgageCalc -> MortgageCalcPage(onBack = back)
            HomeRoute.CurrencyConvert -> CurrencyConvertPage(onBack = back)
            else -> Unit
        }
        return
    }
    // Stats, Budget and AllBills leave through onNavigate with a string key; every other route is
    // shown in place by setting route.
    val open: (HomeRoute) -> Unit = { r ->
        when (r) {
            HomeRoute.Stats -> onNavigate("stats")
            HomeRoute.Budget -> onNavigate("budget")
            HomeRoute.AllBills -> onNavigate("bills")
            else -> route = r
        }
    }

    // Reruns whenever the login state or refreshTrigger changes. Logging out swaps in the
    // placeholder, so no earlier figures or bills stay on screen.
    LaunchedEffect(loggedIn, refreshTrigger) {
        if (loggedIn) loadDashboard(container, dashboard) else dashboard.value = emptyDashboard()
    }
    val d = dashboard.value

    // The 56dp bottom padding plus the 24dp spacer item at the end give 80dp of space below the
    // last bill.
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(Palette.bgPrimary),
        contentPadding = PaddingValues(bottom = 56.dp),
    ) {
        item {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 16.dp, top = 24.dp, end = 4.dp, bottom = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = "圈记账",
                    modifier = Modifier.weight(1f),
                    color = Palette.textPrimary,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold,
                )
                // Passes true to onOpenSearch; what opens is up to the caller.
                IconButton(onClick = { onOpenSearch(true) }) {
                    Icon(Icons.Filled.Search, contentDescription = "搜索", tint = Palette.textSecondary)
                }
                IconButton(onClick = { open(HomeRoute.Reminder) }) {
                    Icon(Icons.Filled.Notifications, contentDescription = "提醒", tint = Palette.textSecondary)
                }
            }
        }
        item {
            // The whole card opens Stats. The nested 预算 text has its own clickable, which takes
            // its taps, so tapping it opens Budget instead.
            Column(
                modifier = Modifier
                    .padding(horizontal = 16.dp)
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(20.dp))
                    .background(Brush.linearGradient(listOf(AppColors.primaryDark, AppColors.primaryDarker)))
                    .clickable { open(HomeRoute.Stats) }
                    .padding(20.dp),
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(d.monthLabel, modifier = Modifier.weight(1f), color = Color.White.copy(0.8f), fontSize = 13.sp)
                    Text(
                        text = "预算 ›",
                        modifier = Modifier.clickable { open(HomeRoute.Budget) },
                        color = Color.White,
                        fontSize = 13.sp,
                    )
                }
                Spacer(Modifier.height(6.dp))
                Text(formatAmount(d.netAsset), color = Color.White, fontSize = 28.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(16.dp))
                Row {
                    MonthFigure("本月收入", d.monthIncome, Modifier.weight(1f))
                    MonthFigure("本月支出", d.monthExpense, Modifier.weight(1f))
                }
            }
        }
        item {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 16.dp),
            ) {
                // Actions come from the dashboard, so the placeholder shows
                // QuickActions.figmaDefaults. Each action gets weight 1, so they share the row
                // evenly.
                d.quickActions.forEach { a ->
                    Column(
                        modifier = Modifier
                            .weight(1f)
                            .clip(RoundedCornerShape(12.dp))
                            .clickable {
                                // Mapped by title text: any title not listed here, including a
                                // renamed one, opens Recurring.
                                open(
                                    when (a.title) {
                                        "房贷计算器" -> HomeRoute.MortgageCalc
                                        "我的账户" -> HomeRoute.AccountManage
                                        "汇率换算" -> HomeRoute.CurrencyConvert
                                        else -> HomeRoute.Recurring
                                    },
                                )
                            }
                            .padding(vertical = 6.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Box(
                            modifier = Modifier
                                .size(48.dp)
                                .clip(RoundedCornerShape(14.dp))
                                .background(a.color),
                            contentAlignment = Alignment.Center,
                        ) {
                            Text(a.icon, fontSize = 22.sp)
                        }
                        Spacer(Modifier.height(6.dp))
                        Text(a.title, color = Palette.textSecondary, fontSize = 12.sp)
                    }
                }
            }
        }
        item {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 16.dp, end = 16.dp, bottom = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text("最近账单", modifier = Modifier.weight(1f), color = Palette.textPrimary, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                Text(
                    text = "全部 ›",
                    modifier = Modifier.clickable { open(HomeRoute.AllBills) },
                    color = AppColors.primary,
                    fontSize = 13.sp,
                )
            }
        }
        // When logged out, the placeholder has no groups, so only the login prompt shows. The
        // empty-state item appears only when the user is logged in and has no groups.
        if (!loggedIn) {
            item { MessageWithAction("登录后查看你的资产和账单", "登录 / 注册", onRequestLogin) }
        } else if (d.groupedTransactions.isEmpty()) {
            item(content = HomeScreenItems.emptyStateItem)
        }
        // Each day adds a header item and then one item per bill.
        d.groupedTransactions.forEach { g ->
            item {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 20.dp, top = 8.dp, end = 20.dp, bottom = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(g.label, modifier = Modifier.weight(1f), color = Palette.textSecondary, fontSize = 13.sp, fontWeight = FontWeight.Medium)
                    // Day totals use the group's own dayIncome and dayExpense, formatted with
                    // formatAmount like the card figures.
                    Text("收入 ${formatAmount(g.dayIncome)}", color = Palette.textMuted, fontSize = 12.sp)
                    Spacer(Modifier.width(8.dp))
                    Text("支出 ${formatAmount(g.dayExpense)}", color = Palette.textMuted, fontSize = 12.sp)
                }
            }
            // Keys must be unique across the whole LazyColumn, not only within one day, since
            // Compose rejects duplicate keys.
            items(g.transactions, key = { it.id }) { row ->
                BillCard(row = row, onClick = {})
                Spacer(Modifier.height(8.dp))
            }
        }
        // Always the last item, after the prompt, the empty state or the bills.
        item(content = HomeScreenItems.bottomSpacerItem)
    }
}

/**
 * Label over amount in white. The two uses each take weight 1, so income and expense split the row
 * in half.
 */
@Composable
private fun MonthFigure(label: String, value: Double, modifier: Modifier) {
    Column(modifier) {
        Text(label, color = Color.White.copy(0.8f), fontSize = 12.sp)
        Spacer(Modifier.height(2.dp))
        Text(formatAmount(value), color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
    }
}

/**
 * Shown through HomeScreenItems.emptyStateItem when a logged-in user has no bills.
 */
@Composable
fun LoggedInEmptyState() {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 24.dp, vertical = 40.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        Text("还没有账单", color = Palette.textPrimary, fontSize = 16.sp, fontWeight = FontWeight.Medium)
        Spacer(Modifier.height(8.dp))
        Text("点右下角的 + 记下第一笔", color = Palette.textMuted, fontSize = 13.sp)
    }
}
