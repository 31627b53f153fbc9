/*
 * Turns ApiService responses into the models the screens use: a dashboard, monthly stats, a
 * profile summary, new transactions and category lists. Each call reads a response envelope and
 * throws IllegalStateException with its msg when data is null. Calls inside a method run one after
 * another, and only fetchDashboard keeps going after an individual failure. The top-level
 * functions below map DTOs to models, and their parsing helpers fall back to a default instead of
 * throwing.
 */
package com.talnozo.circleaccount.data.repository

import androidx.compose.ui.graphics.Color
import com.talnozo.circleaccount.data.model.Category
import com.talnozo.circleaccount.data.model.QuickAction
import com.talnozo.circleaccount.data.model.QuickActions
import com.talnozo.circleaccount.data.model.Transaction
import com.talnozo.circleaccount.data.model.TxType
import com.talnozo.circleaccount.data.remote.ApiService
import com.talnozo.circleaccount.data.remote.CategoryDto
import com.talnozo.circleaccount.data.remote.RetrofitClient
import com.talnozo.circleaccount.data.remote.StatsOverviewResponse
import com.talnozo.circleaccount.data.remote.TransactionCreateRequest
import com.talnozo.circleaccount.data.remote.TransactionDto
import com.talnozo.circleaccount.data.remote.UserDto
import com.talnozo.circleaccount.ui.theme.AppColors
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The api property defaults to RetrofitClient.api; any other ApiService can be passed in its
 * place, since every request goes through this property.
 */
class AccountRepository(
    val api: ApiService = RetrofitClient.api,
) {

    /**
     * Each of the three calls is wrapped in runCatching, so one failing still lets the others run.
     * Only the overview decides success: a failed transaction list just yields no recent items,
     * and the profile result is read only when choosing the error. Income 5000 and expense 3200
     * give a balance of 1800.
     */
    suspend fun fetchDashboard(): Dashboard {
        val mineResult = runCatching { api.profile() }
        val txResult = runCatching { api.listTransactions(page = 1, pageSize = 10) }
        val overviewResult = runCatching { api.statsOverview(period = "month") }

        val overview = overviewResult.getOrNull()?.data
        if (overview != null) {
            val balance = overview.summary.income - overview.summary.expense
            val recent = txResult.getOrNull()?.data?.list.orEmpty()
            return Dashboard(
                balance = balance,
                income = overview.summary.income,
                expense = overview.summary.expense,
                recentTransactions = recent.map { it.toModel() },
            )
        }

        // Without overview data, report the first failure encountered
        val err = mineResult.exceptionOrNull()
            ?: txResult.exceptionOrNull()
            ?: overviewResult.exceptionOrNull()
            ?: IllegalStateException("加载失败")
        throw err
    }

    /**
     * Exceptions thrown by the api call propagate unchanged; only a null data field is turned into
     * an IllegalStateException carrying the server msg.
     */
    suspend fun fetchStats(period: String, date: String? = null): Stats {
        val resp = api.statsOverview(period = period, date = date)
        val overview = resp.data ?: throw IllegalStateException(resp.msg)
        return overview.toStats()
    }

    /**
     * The requests run in sequence, and any exception stops the method. Profile and stats are both
     * requested before either result is checked.
     */
    suspend fun fetchMine(): Mine {
        val profile = api.profile()
        val stats = api.statsOverview(period = "month")
        val user = profile.data ?: throw IllegalStateException(profile.msg)
        val monthStats = stats.data ?: throw IllegalStateException(stats.msg)
        val assets = api.accountsSummary().let { it.data ?: throw IllegalStateException(it.msg) }
        // Every bill, 100 a page; the days are the distinct local dates the bills fall on.
        val bills = mutableListOf<TransactionDto>()
        // The page number comes from how many bills are already held, so with a total of 230 the
        // loop asks for pages 1, 2 and 3 and stops at 230. It also stops on a null data field or
        // an empty page.
        do {
            val page = api.listTransactions(page = bills.size / 100 + 1, pageSize = 100).data ?: break
            bills += page.list
        } while (page.list.isNotEmpty() && bills.size < page.total)
        // Bill dates are in seconds, so they are scaled to milliseconds before formatting, and
        // days are bucketed in the device's default time zone.
        val day = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        // Spending 1500 of a 2000 budget formats as "75%", rounded to a whole number.
        val s = monthStats.summary
        // The budget rate is the share of this month's budget spent, "--" while none is set.
        return Mine(
            user = user,
            totalAsset = assets.totalAsset,
            daysCount = bills.map { day.format(it.date * 1000L) }.toSet().size,
            booksCount = bills.size,
            budgetRate = if (s.budget > 0) String.format("%.0f%%", s.used / s.budget * 100) else "--"
        )
    }

    /**
     * Returns the id the server assigns to the new transaction.
     */
    suspend fun createTransaction(
        type: TxType,
        category: Category,
        amount: Double,
        note: String,
        dateMillis: Long = System.currentTimeMillis(),
        accountId: Int = 0,
        accountName: String = "",
        toAccountId: Int = 0,
    ): Int {
        // Any TxType other than INCOME or TRANSFER is sent as "expense".
        val typeStr = when (type) {
            TxType.INCOME -> "income"
            TxType.TRANSFER -> "transfer"
            else -> "expense"
        }
        // The date is sent in whole seconds; dividing by 1000 drops any leftover milliseconds.
        val resp = api.addTransaction(
            TransactionCreateRequest(
                type = typeStr,
                categoryId = category.id,
                amount = amount,
                note = note,
                date = dateMillis / 1000L,
                accountName = accountName,
                accountId = accountId,
                toAccountId = toAccountId,
            )
        )
        // A missing data field is checked before the code, and a non-zero code throws even when
        // data is present.
        val data = resp.data ?: throw IllegalStateException(resp.msg)
        if (resp.code != 0) throw IllegalStateException(resp.msg)
        return data.id
    }

    /**
     * TRANSFER, like EXPENSE, requests the expense categories. A null data field gives an empty
     * list rather than an exception.
     */
    suspend fun fetchCategories(type: TxType): List<Category> {
        val typeStr = if (type == TxType.INCOME) "income" else "expense"
        return api.categories(type = typeStr).data.orEmpty().map { it.toModel() }
    }

    /**
     * The repository never sets quickActions, so it always holds its default list.
     */
    data class Dashboard(
        val balance: Double,
        val income: Double,
        val expense: Double,
        val quickActions: List<QuickAction> = QuickActions.figmaDefaults,
        val recentTransactions: List<Transaction>,
    )

    /**
     * budgetUsedPercent is a fraction, not a percentage. Because it is not capped, it goes above 1
     * once spending passes the budget.
     */
    data class Stats(
        val totalExpense: Double,
        val monthLabel: String,
        val compareDesc: String,
        val budgetRemaining: Double,
        val budgetUsedPercent: Double,
        val distribution: List<CatItem>,
        val ranking: List<RankItem>,
    )

    data class CatItem(val name: String, val amount: Double, val color: Color)
    /**
     * The percent is the item's share of the distribution total as a fraction: amounts of 300 and
     * 100 give 0.75 and 0.25.
     */
    data class RankItem(val rank: Int, val name: String, val amount: Double, val percent: Double, val color: Color)

    data class Mine(
        val user: UserDto,
        val totalAsset: Double,
        val daysCount: Int,
        val booksCount: Int,
        val budgetRate: String,
    )
}
// ============================================================
// 扩展函数：DTO -> Model
// ============================================================

internal fun TransactionDto.toModel(): Transaction = Transaction(
    id = id,
    amount = amount,
    type = if (type == "income") TxType.INCOME else TxType.EXPENSE,
    category = Category(
        id = categoryId,
        name = categoryName,
        icon = "more_horiz",
        color = AppColors.primary,
        bgColor = AppColors.primary.copy(alpha = 0.09f),
        type = if (type == "income") TxType.INCOME else TxType.EXPENSE
    ),
    note = note,
    date = date,
    accountName = accountName
)

/**
 * Any type other than "income" maps to EXPENSE; iconEmoji falls back to icon when iconEmoji is null
 * or empty.
 */
internal fun CategoryDto.toModel(): Category = Category(
    id = id,
    name = name,
    icon = icon,
    color = parseColor(color),
    bgColor = parseColor(color).copy(alpha = 0.09f),
    type = if (type == "income") TxType.INCOME else TxType.EXPENSE,
    iconEmoji = iconEmoji?.takeIf { it.isNotEmpty() } ?: icon
)

// ============================================================
// Stats 映射
// ============================================================

internal fun StatsOverviewResponse.toStats(): AccountRepository.Stats {
    // This sum is the denominator for every ranking percent, and a total of zero gives each item
    // 0.0. Ranks keep the server's order, because nothing here sorts the list.
    val total = distribution.sumOf { it.amount }
    // A zero or negative budget yields 0.0 instead of dividing; used 1500 with budget 2000
    // gives 0.75.
    val usage = if (summary.budget > 0) summary.used / summary.budget else 0.0
    // Overspending clamps the remainder to zero, so a budget of 2000 with 2300 used gives 0.0.
    val remaining = (summary.budget - summary.used).coerceAtLeast(0.0)
    val remainingStr = String.format("%.2f", remaining)

    // compareDesc puts the month-over-month text and the remaining budget, with two decimals, into
    // one label.
    return AccountRepository.Stats(
        totalExpense = summary.expense,
        monthLabel = formatMonthLabel(summary.month),
        compareDesc = "${compareText(summary.prevExpense, summary.momExpense)}   预算剩余 ¥$remainingStr",
        budgetRemaining = remaining,
        budgetUsedPercent = usage,
        distribution = distribution.map { item ->
            AccountRepository.CatItem(
                name = item.name,
                amount = item.amount,
                color = parseColor(item.color)
            )
        },
        ranking = distribution.mapIndexed { idx, item ->
            AccountRepository.RankItem(
                rank = idx + 1,
                name = item.name,
                amount = item.amount,
                percent = if (total > 0) item.amount / total else 0.0,
                color = parseColor(item.color)
            )
        }
    )
}

// ============================================================
// 工具函数
// ============================================================

// momExpense is the percent change against the previous month; with no spending then there is
// nothing to compare.
private fun compareText(prevExpense: Double, momExpense: Double): String = when {
    // This check comes first, so momExpense is ignored whenever the previous month had no
    // spending.
    prevExpense <= 0.0 -> "上月无支出"
    // The change is rounded to a whole percent, and the sign picks the arrow, so -12.4 shows as ↓
    // 12.
    momExpense > 0 -> "较上月 ↑ ${String.format("%.0f", momExpense)}%"
    momExpense < 0 -> "较上月 ↓ ${String.format("%.0f", -momExpense)}%"
    else -> "与上月持平"
}

/**
 * Reads the value as RRGGBB and always uses full opacity. Shifting and masking keep only the low
 * 24 bits, so any alpha byte in an eight-digit value is dropped. Text that is not hex fails in
 * toLong and falls back to AppColors.primary.
 */
private fun parseColor(hex: String): Color {
    return try {
        val cleaned = hex.removePrefix("#")
        val value = cleaned.toLong(16)
        // For "#FF8800", red is 255/255 = 1.0, green is 136/255 ≈ 0.53 and blue is 0.
        val r = ((value shr 16) and 0xFF) / 255f
        val g = ((value shr 8) and 0xFF) / 255f
        val b = (value and 0xFF) / 255f
        Color(r, g, b, 1f)
    } catch (_: Exception) {
        AppColors.primary
    }
}

/**
 * A value in yyyy-MM form becomes the full English month name followed by the year. Anything that
 * does not parse is returned exactly as given.
 */
private fun formatMonthLabel(month: String): String {
    return try {
        val inputFormat = SimpleDateFormat("yyyy-MM", Locale.getDefault())
        val outputFormat = SimpleDateFormat("MMMM yyyy", Locale.ENGLISH)
        inputFormat.parse(month)?.let { outputFormat.format(it) } ?: month
    } catch (_: Exception) {
        month
    }
}
