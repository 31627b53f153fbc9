package com.talnozo.circleaccount.ui.pages

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talnozo.circleaccount.ui.common.AppCard
import com.talnozo.circleaccount.ui.common.NavHeader
import com.talnozo.circleaccount.ui.theme.AppColors
import com.talnozo.circleaccount.ui.theme.Palette
import java.util.Locale
import kotlin.math.pow

@Composable
fun MortgageCalcPage(onBack: () -> Unit) {
    BackHandler(onBack = onBack)
    var loan by remember { mutableStateOf("") }
    var years by remember { mutableStateOf("") }
    var rate by remember { mutableStateOf("") }
    val p = (loan.toDoubleOrNull() ?: 0.0) * 10000
    val n = (years.toIntOrNull() ?: 0) * 12
    val r = (rate.toDoubleOrNull() ?: -1.0) / 100 / 12

    Column(Modifier.fillMaxSize().background(Palette.bgPrimary)) {
        NavHeader("房贷计算器", onBack)
        Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            AppCard(Modifier.fillMaxWidth()) {
                RecordInput("贷款金额(万元)", loan, { loan = it }, number = true)
                RecordInput("贷款年限(年)", years, { years = it }, number = true)
                RecordInput("年利率(%)", rate, { rate = it }, number = true)
            }
            if (p > 0 && n > 0 && r >= 0) {
                // 等额本息: 每月还款相同; 等额本金: 本金平摊, 利息按剩余本金计, 月供逐月递减
                val monthly = if (r == 0.0) p / n else p * r * (1 + r).pow(n) / ((1 + r).pow(n) - 1)
                AppCard(Modifier.fillMaxWidth()) {
                    Text("等额本息", color = AppColors.primary, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                    MortgageLine("每月月供", monthly)
                    MortgageLine("支付利息", monthly * n - p)
                    MortgageLine("还款总额", monthly * n)
                }
                AppCard(Modifier.fillMaxWidth()) {
                    Text("等额本金", color = AppColors.primary, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                    MortgageLine("首月月供", p / n + p * r)
                    MortgageLine("每月递减", p / n * r)
                    MortgageLine("支付利息", p * r * (n + 1) / 2)
                    MortgageLine("还款总额", p + p * r * (n + 1) / 2)
                }
            }
        }
    }
}


@Composable
private fun MortgageLine(label: String, value: Double) {
    Row(Modifier.fillMaxWidth().padding(top = 8.dp), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(label, color = Palette.textSecondary, fontSize = 14.sp)
        Text(String.format(Locale.US, "%,.2f", value), color = Palette.textPrimary, fontSize = 15.sp, fontWeight = FontWeight.Medium)
    }
}
