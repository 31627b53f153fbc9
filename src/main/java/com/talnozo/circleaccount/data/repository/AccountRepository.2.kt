package com.talnozo.circleaccount.data.repository

import androidx.compose.ui.graphics.Color

import com.talnozo.circleaccount.data.model.Category
import com.talnozo.circleaccount.data.model.Transaction
import com.talnozo.circleaccount.data.model.TxType
import com.talnozo.circleaccount.data.remote.CategoryDto
import com.talnozo.circleaccount.data.remote.CategoryStatDto
import com.talnozo.circleaccount.data.remote.StatsOverviewResponse
import com.talnozo.circleaccount.data.remote.TransactionDto
import com.talnozo.circleaccount.ui.theme.AppColors

import java.text.SimpleDateFormat
import java.util.Locale

// ============================================================
// 扩展函数：DTO -> Model
// ============================================================

private fun TransactionDto.toModel(): Transaction = Transaction(
    id = id,
    amount = amount,
    type = if (type == "income") TxType.INCOME else TxType.EXPENSE,
    category = Category(
        id = categoryId,
        name = categoryName,
        emoji = "more_horiz",
        color = AppColors.primary,
        colorSoft = AppColors.primary.copy(alpha = 0.09f),
        type = if (type == "income") TxType.INCOME else TxType.EXPENSE
    ),
    note = note,
    date = date,
    accountName = accountName
)

/**
 * Any type other than "income" maps to EXPENSE; iconName falls back to icon when iconEmoji is null
 * or empty.
 */
private fun CategoryDto.toModel(): Category = Category(
    id = id,
    name = name,
    emoji = icon,
    color = parseColor(color),
    colorSoft = parseColor(color).copy(alpha = 0.09f),
    type = if (type == "income") TxType.INCOME else TxType.EXPENSE,
    iconName = iconEmoji?.takeIf { it.isNotEmpty() } ?: icon
)

// ============================================================
// Stats 映射
// ============================================================

internal fun StatsOverviewResponse.toStats(): AccountRepository.Stats {
    // Shares are computed against this sum, so with amounts 30 and 70 the rankings get pct 0.3 and
    // 0.7.
    val total = distribution.sumOf { it.amount }
    // A zero or negative budget yields 0.0 instead of dividing; expense 1500 with budget 2000
    // gives 0.75.
    val usage = if (summary.budget > 0) summary.expense / summary.budget else 0.0
    // Overspending clamps to zero: budget 2000, used 2500 gives 0.0, never a negative amount.
    val remaining = (summary.budget - summary.used).coerceAtLeast(0.0)
    val remainingStr = String.format("%.2f", remaining)

    return AccountRepository.Stats(
        monthExpense = summary.expense,
        monthLabel = formatMonthLabel(summary.month),
        compareText = "较上月 ↓ 12%   预算剩余 ¥$remainingStr",
        saved = remaining,
        budgetPct = usage,
        categories = distribution.map { item ->
            AccountRepository.CatItem(
                name = item.name,
                v = item.amount,
                color = parseColor(item.color)
            )
        },
        rankings = distribution.mapIndexed { idx, item ->
            AccountRepository.RankItem(
                rank = idx + 1,
                name = item.name,
                amt = item.amount,
                pct = if (total > 0) item.amount / total else 0.0,
                color = parseColor(item.color)
            )
        }
    )
}

// ============================================================
// 工具函数
// ============================================================

private fun parseColor(hex: String): Color {
    return try {
        val cleaned = hex.removePrefix("#")
        // Only the low 24 bits are read below, so an 8-digit value loses its leading byte and
        // alpha is always 1.
        val value = cleaned.toLong(16)
        val r = ((value shr 16) and 0xFF) / 255f
        val g = ((value shr 8) and 0xFF) / 255f
        val b = (value and 0xFF) / 255f
        Color(r, g, b, 1f)
    } catch (_: Exception) {
        // Empty or non-hex input lands here with a fixed opaque color.
        Color(0xFF009689)
    }
}

private fun formatMonthLabel(month: String): String {
    return try {
        val inputFormat = SimpleDateFormat("yyyy-MM", Locale.getDefault())
        val outputFormat = SimpleDateFormat("MMMM yyyy", Locale.ENGLISH)
        // A "yyyy-MM" value becomes the English month name plus year; anything unparseable is
        // returned unchanged.
        inputFormat.parse(month)?.let { outputFormat.format(it) } ?: month
    } catch (_: Exception) {
        month
    }
}
