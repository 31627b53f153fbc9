/*
 * Kotlinx-serializable response that pairs one summary object with a list of category entries.
 */
package com.talnozo.circleaccount.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class StatsOverviewResponse(
    val summary: MonthlySummaryDto, // 月度汇总
    val distribution: List<CategoryStatDto> // 分类占比列表
)
