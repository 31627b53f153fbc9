package com.talnozo.circleaccount.data.repository

import com.talnozo.circleaccount.data.model.Category
import com.talnozo.circleaccount.data.model.QuickAction
import com.talnozo.circleaccount.data.model.QuickActions
import com.talnozo.circleaccount.data.model.Transaction
import com.talnozo.circleaccount.data.remote.ApiService
import com.talnozo.circleaccount.data.remote.RetrofitClient
import com.talnozo.circleaccount.data.remote.TransactionCreateRequest
import com.talnozo.circleaccount.data.remote.UserDto

class AccountRepository(
    val api: ApiService = RetrofitClient.api,
) {

    suspend fun fetchDashboard(): Dashboard {
        // These calls run one after another. runCatching keeps each failure as a result, so one
        // failed request does not stop the others.
        val mineDeferred = runCatching { api.profile() }
        val txDeferred = runCatching { api.listTransactions(page = 1, pageSize = 10) }
        val overviewDeferred = runCatching { api.statsOverview(period = "month") }

        val overview = overviewDeferred.getOrNull()?.data
        // Only the overview decides success. The profile result is used just as an error source,
        // and a failed transaction list shows as empty.
        if (overview != null) {
            val balance = overview.summary.income - overview.summary.expense
            val recent = txDeferred.getOrNull()?.data?.list.orEmpty()
            return Dashboard(
                balance = balance,
                income = overview.summary.income,
                expense = overview.summary.expense,
                recentTransactions = recent.map { it.toModel() },
            )
        }

        // Without overview data, report the first failure encountered
        val err = mineDeferred.exceptionOrNull()
            ?: txDeferred.exceptionOrNull()
            ?: overviewDeferred.exceptionOrNull()
            ?: IllegalStateException("加载失败")
        // Errors are reported in this order: profile, then transactions, then overview. The
        // fallback covers an overview that returned null data without throwing.
        throw err
    }

    suspend fun fetchStats(period: String): Stats {
        val resp = api.statsOverview(period = period)
        val overview = resp.data ?: throw IllegalStateException(resp.msg)
        return overview.toStats()
    }

    suspend fun fetchMine(): Mine {
        val profile = api.profile()
        val stats = api.statsOverview(period = "month")
        val user = profile.data ?: throw IllegalStateException(profile.msg)
        val monthStats = stats.data ?: throw IllegalStateException(stats.msg)
        // Net is clamped at zero. For example, income 500 and expense 700 give 8000.0. The
        // remaining fields are constants and are not read from any response.
        return Mine(
            user = user,
            totalAsset = 8000.0 + (monthStats.summary.income - monthStats.summary.expense).coerceAtLeast(0.0),
            daysCount = 286,
            booksCount = 5,
            budgetRate = "98%"
        )
    }

    suspend fun createTransaction(
        type: com.talnozo.circleaccount.data.model.TxType,
        category: Category,
        amount: Double,
        note: String,
        dateMillis: Long = System.currentTimeMillis(),
        accountId: Int = 0,
        accountName: String = "",
        toAccountId: Int = 0,
    ): Int {
        // Any type other than INCOME or TRANSFER is sent as "expense".
        val typeStr = when (type) {
            com.talnozo.circleaccount.data.model.TxType.INCOME -> "income"
            com.talnozo.circleaccount.data.model.TxType.TRANSFER -> "transfer"
            else -> "expense"
        }
        // The date is sent in whole seconds, so 90_500 ms becomes 90.
        val resp = api.addTransaction(
            TransactionCreateRequest(
                type = typeStr,
                category_id = category.id,
                amount = amount,
                note = note,
                date = dateMillis / 1000L,
                account = accountName,
                account_id = accountId,
                to_account_id = toAccountId,
            )
        )
        val data = resp.data ?: throw IllegalStateException(resp.msg)
        // A response with data but a non-zero code still fails.
        if (resp.code != 0) throw IllegalStateException(resp.msg)
        return data.id
    }

    suspend fun fetchCategories(type: com.talnozo.circleaccount.data.model.TxType): List<Category> {
        // TRANSFER requests the expense categories.
        val typeStr = if (type == com.talnozo.circleaccount.data.model.TxType.INCOME) "income" else "expense"
        return api.categories(type = typeStr).data.orEmpty().map { it.toModel() }
    }

    data class Dashboard(
        val balance: Double,
        val income: Double,
        val expense: Double,
        val quickActions: List<QuickAction> = QuickActions.figmaDefaults,
        val recentTransactions: List<Transaction>,
    )

    data class Stats(
        val totalExpense: Double,
        val monthLabel: String,
        val compareDesc: String,
        val budgetRemaining: Double,
        val budgetUsedPercent: Double,
        val distribution: List<CatItem>,
        val ranking: List<RankItem>,
    )

    data class CatItem(val name: String, val amount: Double, val color: androidx.compose.ui.graphics.Color)
    data class RankItem(val rank: Int, val name: String, val amount: Double, val percent: Double, val color: androidx.compose.ui.graphics.Color)

    data class Mine(
        val user: UserDto,
        val totalAsset: Double,
        val daysCount: Int,
        val booksCount: Int,
        val budgetRate: String,
    )
}
