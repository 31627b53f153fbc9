/*
 * Runs the statistics, account summary and transaction requests one after another, each in
 * runCatching, then builds a single Dashboard. The state is assigned only once, at the end, so
 * observers never see a partly filled dashboard.
 */
package com.talnozo.circleaccount.ui.home

import androidx.compose.runtime.MutableState
import com.talnozo.circleaccount.data.local.AppContainer
import com.talnozo.circleaccount.data.model.Dashboard
import com.talnozo.circleaccount.data.model.QuickActions
import java.util.Calendar

/** 统计总览 + 账户汇总 + 最近流水，写入 dashboard。
 *  单个接口失败时，对应数据保持默认值。 */
suspend fun loadDashboard(container: AppContainer, dashboard: MutableState<Dashboard>) {
    val cal = Calendar.getInstance()
    // Calendar months are zero-based, so adding 1 turns March (2) into 3.
    val monthLabel = "${cal.get(Calendar.MONTH) + 1}月净资产"
    var netAsset = 0.0
    var income = 0.0
    var expense = 0.0

    // A failed call yields null, leaving income and expense at 0.0.
    val stats = runCatching { container.api.statsOverview() }.getOrNull()

    stats?.data?.let { d ->
        income = d.summary.income
        expense = d.summary.expense
    }
    val accounts = runCatching { container.api.accountsSummary() }.getOrNull()

    accounts?.data?.let { s ->
        netAsset = s.netAsset
    }
    val txs = runCatching { container.api.listTransactions(1, 20) }.getOrNull()

    // A failed request or null data yields an empty bill list; otherwise the list goes through
    // groupTransactions.
    val billGroups = txs?.data?.let { groupTransactions(it.list) } ?: emptyList()
    dashboard.value = Dashboard(
        netAsset,
        income,
        expense,
        monthLabel,
        QuickActions.figmaDefaults,
        billGroups,
    )
}
