/*
 * Hosts the app's top-level navigation: after a one-time splash it reads the login token from the
 * app container and shows one of five tab screens inside a Scaffold with a bottom navigation bar.
 * All navigation lives in local tab and boolean state, so child screens get callbacks that flip
 * these flags instead of navigating themselves. Full-screen overlays for adding a transaction or
 * budget, searching and logging in are emitted after the Scaffold while their flags are set, and
 * back presses close most of them. Saving in an overlay bumps integer version counters that are
 * passed to the Home and Budget screens as refresh triggers.
 */
package com.talnozo.circleaccount.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.BarChart
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PlaylistAddCheck
import androidx.compose.material.icons.filled.Receipt
import androidx.compose.material.icons.outlined.BarChart
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.PlaylistAddCheck
import androidx.compose.material.icons.outlined.Receipt
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.talnozo.circleaccount.CircleApp
import com.talnozo.circleaccount.ui.add.AddTransactionScreen
import com.talnozo.circleaccount.ui.bills.BillsScreen
import com.talnozo.circleaccount.ui.budget.AddBudgetScreen
import com.talnozo.circleaccount.ui.budget.BudgetScreen
import com.talnozo.circleaccount.ui.home.HomeScreen
import com.talnozo.circleaccount.ui.home.SearchScreen
import com.talnozo.circleaccount.ui.mine.MineScreen
import com.talnozo.circleaccount.ui.pages.LoginPage
import com.talnozo.circleaccount.ui.splash.SplashScreen
import com.talnozo.circleaccount.ui.stats.StatsScreen
import com.talnozo.circleaccount.ui.theme.AppColors
import com.talnozo.circleaccount.ui.theme.Palette

@Composable
fun CircleAppRoot() {
    val context = LocalContext.current
    // The application object must be a CircleApp or the cast throws; keying on context means the
    // lookup is repeated only if the context changes.
    val container = remember(context) { (context.applicationContext as CircleApp).container }

    // Saveable, so once the splash has finished it is not replayed after rotation or saved-state
    // restore.
    val showSplash = rememberSaveable { mutableStateOf(true) }
    if (showSplash.value) {
        SplashScreen(onFinished = { showSplash.value = false })
        // The early return means nothing below is composed, so the token flow is not collected and
        // the navigation state is not created until the splash reports it is finished.
        return
    }

    // Starts as null, so the first frames after the splash treat the user as logged out until the
    // flow emits; a blank token counts the same as no token.
    val token by container.tokenFlow.collectAsState(initial = null)
    val loggedIn = !token.isNullOrBlank()

    val tab = rememberSaveable { mutableStateOf(Tab.Home) }
    val showAddTransaction = rememberSaveable { mutableStateOf(false) }
    val showAddBudget = rememberSaveable { mutableStateOf(false) }
    val showSearch = rememberSaveable { mutableStateOf(false) }
    val showLoginGate = rememberSaveable { mutableStateOf(false) }
    val showLoginPage = rememberSaveable { mutableStateOf(false) }
    // Set by Home and Bills while they show an inner secondary view; held with plain remember, so
    // unlike the saveable flags above it starts false again after the activity is recreated.
    val showSecondary = remember { mutableStateOf(false) }
    
    // 用于触发预算页刷新的版本号
    val budgetRefreshVersion = rememberSaveable { mutableStateOf(0) }
    // 用于触发首页刷新的版本号
    val homeRefreshVersion = rememberSaveable { mutableStateOf(0) }

    // 拦截系统返回键
    BackHandler(enabled = showLoginGate.value) {
        showLoginGate.value = false
    }

    // Each handler is enabled only while its own flag is true, so with nothing open the back press
    // goes on to the next registered callback, such as the activity's default.
    BackHandler(enabled = showAddTransaction.value) {
        showAddTransaction.value = false
    }

    BackHandler(enabled = showAddBudget.value) {
        showAddBudget.value = false
    }

    BackHandler(enabled = showSearch.value) {
        showSearch.value = false
    }

    Scaffold(
        bottomBar = {
            if (!showSearch.value && !showAddTransaction.value && !showAddBudget.value && !showSecondary.value) {
                // The bar is hidden while search, either add overlay or a secondary view is open;
                // the two login flags are not checked, so the bar stays visible under the gate
                // dialog and the login page.
                BottomBar(selected = tab.value, onSelect = { tab.value = it })
            }
        },
        containerColor = Palette.bgPrimary,
    ) { padding ->
        Box(
            modifier = Modifier
                .padding(padding)
                .fillMaxSize(),
        ) {
            // Exactly one tab screen is composed at a time, so switching tabs drops the previous
            // screen from composition together with any state it kept with plain remember.
            when (tab.value) {
                Tab.Home -> {
                    // Route strings from Home map to tabs: "bills", "stats" and "budget" select
                    // their tabs, and any other string, such as "mine", falls back to Home.
                    HomeScreen(
                        loggedIn = loggedIn,
                        onRequestLogin = { showLoginPage.value = true },
                        onOpenSearch = { open -> showSearch.value = open },
                        onNavigate = { route ->
                            tab.value = when (route) {
                                "bills" -> Tab.Bills
                                "stats" -> Tab.Stats
                                "budget" -> Tab.Budget
                                else -> Tab.Home
                            }
                        },
                        refreshTrigger = homeRefreshVersion.value,
                        onSecondaryChange = { showSecondary.value = it },
                    )
                }

                Tab.Bills -> {
                    BillsScreen(
                        loggedIn = loggedIn,
                        onOpenSearch = { open -> showSearch.value = open },
                        onRequestLogin = { showLoginPage.value = true },
                        onSecondaryChange = { showSecondary.value = it },
                    )
                }

                Tab.Stats -> {
                    // Stats gets no login flag or callbacks, so it shows the same way whether or
                    // not a token exists and opens no overlay from here.
                    StatsScreen()
                }

                Tab.Budget -> {
                    // Logged-out users are sent to the login page instead.
                    BudgetScreen(
                        loggedIn = loggedIn,
                        onRequestLogin = { showLoginPage.value = true },
                        onAddBudget = {
                            if (loggedIn) {
                                showAddBudget.value = true
                            } else {
                                showLoginPage.value = true
                            }
                        },
                        refreshTrigger = budgetRefreshVersion.value
                    )
                }

                Tab.Mine -> {
                    // Mine gets only the search callback; it is also the tab the login gate's
                    // confirm button switches to.
                    MineScreen(
                        onOpenSearch = { open -> showSearch.value = open },
                    )
                }
            }

            // 悬浮按钮：只在首页且其他弹窗未打开时显示
            if (tab.value == Tab.Home && !showSearch.value && !showAddTransaction.value && !showSecondary.value) {
                // Shown only on Home; showAddBudget is not checked because add-budget is opened
                // only from the Budget tab, where this button is never shown.
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .padding(end = 16.dp, bottom = 16.dp)
                        .size(48.dp)
                        .clip(CircleShape)
                        .background(
                            brush = Brush.linearGradient(
                                listOf(AppColors.primaryDark, AppColors.primaryDarker),
                            ),
                        )
                        .clickable { 
                            // A logged-out tap opens the confirm dialog rather than LoginPage, so
                            // this path ends on the Mine tab instead of the login overlay that
                            // other screens open.
                            if (loggedIn) {
                                showAddTransaction.value = true
                            } else {
                                showLoginGate.value = true
                            }
                        },
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        imageVector = Icons.Filled.Add,
                        contentDescription = "记一笔",
                        modifier = Modifier.size(24.dp),
                        tint = Color.White,
                    )
                }
            }
        }
    }

    // The overlays are emitted after the Scaffold, so in a parent that stacks its children they
    // are drawn over the tabs and bottom bar.
    if (showAddTransaction.value) {
        // A save closes the overlay and bumps both counters, for example home 0 → 1 and budget 2 →
        // 3; the new values reach HomeScreen and BudgetScreen as refreshTrigger whenever those
        // screens are next composed.
        AddTransactionScreen(
            onBack = { showAddTransaction.value = false },
            onSaved = {
                showAddTransaction.value = false
                // 刷新首页和预算页面
                homeRefreshVersion.value++
                budgetRefreshVersion.value++
            }
        )
    }

    if (showSearch.value) {
        // Closing clears the same flag that Home, Bills and Mine set through onOpenSearch.
        SearchScreen(onClose = { showSearch.value = false })
    }

    if (showAddBudget.value) {
        // Only the budget counter changes here; Home's refresh trigger keeps its current value.
        AddBudgetScreen(onBack = { showAddBudget.value = false }, onSaved = { 
            showAddBudget.value = false
            // 刷新预算页面
            budgetRefreshVersion.value++
        })
    }

    if (showLoginGate.value) {
        // Confirming does not log in by itself; it closes the dialog and switches to the Mine tab.
        LoginGateDialog(
            onDismiss = { showLoginGate.value = false },
            onConfirm = {
                showLoginGate.value = false
                tab.value = Tab.Mine
            },
        )
    }

    if (showLoginPage.value) {
        // Requested by Home, Bills and Budget through onRequestLogin; loggedIn changes only when
        // tokenFlow emits, not through this close callback.
        LoginPage(onClose = { showLoginPage.value = false })
    }
}

/**
 * Tapping outside the dialog and pressing cancel both call onDismiss, so the two leave the same
 * state behind.
 */
@Composable
private fun LoginGateDialog(onDismiss: () -> Unit, onConfirm: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onConfirm) { Text("去登录") }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("取消") }
        },
        title = { Text("需要登录") },
        text = { Text("登录后即可记录和管理你的家庭账单。") },
    )
}

@Composable
private fun BottomBar(selected: Tab, onSelect: (Tab) -> Unit) {
    NavigationBar(containerColor = Palette.bgCard, tonalElevation = 0.dp) {
        // Each item shows the filled icon when selected and the outlined one otherwise;
        // contentDescription is null because the text label already names the item.
        NavigationBarItem(
            selected = selected == Tab.Home,
            onClick = { onSelect(Tab.Home) },
            icon = {
                Icon(
                    imageVector = if (selected == Tab.Home) Icons.Filled.Home else Icons.Outlined.Home,
                    contentDescription = null,
                )
            },
            label = { Text("首页") },
            colors = navItemColors(),
        )
        NavigationBarItem(
            selected = selected == Tab.Bills,
            onClick = { onSelect(Tab.Bills) },
            icon = {
                Icon(
                    imageVector = if (selected == Tab.Bills) Icons.Filled.Receipt else Icons.Outlined.Receipt,
                    contentDescription = null,
                )
            },
            label = { Text("账单") },
            colors = navItemColors(),
        )
        NavigationBarItem(
            selected = selected == Tab.Stats,
            onClick = { onSelect(Tab.Stats) },
            icon = {
                Icon(
                    imageVector = if (selected == Tab.Stats) Icons.Filled.BarChart else Icons.Outlined.BarChart,
                    contentDescription = null,
                )
            },
            label = { Text("统计") },
            colors = navItemColors(),
        )
        NavigationBarItem(
            selected = selected == Tab.Budget,
            onClick = { onSelect(Tab.Budget) },
            icon = {
                Icon(
                    imageVector = if (selected == Tab.Budget) Icons.Filled.PlaylistAddCheck else Icons.Outlined.PlaylistAddCheck,
                    contentDescription = null,
                )
            },
            label = { Text("计划") },
            colors = navItemColors(),
        )
        // Mine is the last of the five items; adding a tab needs a new item here and a new branch
        // in the when over tab.value in CircleAppRoot.
        NavigationBarItem(
            selected = selected == Tab.Mine,
            onClick = { onSelect(Tab.Mine) },
            icon = {
                Icon(
                    imageVector = if (selected == Tab.Mine) Icons.Filled.Person else Icons.Outlined.Person,
                    contentDescription = null,
                )
            },
            label = { Text("我的") },
            colors = navItemColors(),
        )
    }
}

/**
 * Shared by all five items: selected items use the primary color on a primaryBg indicator, and
 * unselected ones use the muted text color; it is composable because
 * NavigationBarItemDefaults.colors must be called from composition.
 */
@Composable
private fun navItemColors() = NavigationBarItemDefaults.colors(
    selectedIconColor = AppColors.primary,
    selectedTextColor = AppColors.primary,
    indicatorColor = AppColors.primaryBg,
    unselectedIconColor = Palette.textMuted,
    unselectedTextColor = Palette.textMuted,
)
