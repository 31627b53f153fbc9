/*
 * Computes a monthly individual income tax estimate from two text fields and shows the figures
 * behind it. Editing either field triggers a recomposition, which derives the taxable amount
 * again. It then takes the first bracket in taxBrackets whose upper limit covers that amount and
 * computes taxable times rate minus the quick deduction. Nothing is stored: the two remembered
 * strings are the only inputs.
 */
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
import com.talnozo.circleaccount.ui.theme.Palette
import java.util.Locale

// 个税月度税率表: 应纳税所得额上限, 税率, 速算扣除数
private val taxBrackets = listOf(
    Triple(3000.0, 0.03, 0.0), Triple(12000.0, 0.10, 210.0), Triple(25000.0, 0.20, 1410.0),
    Triple(35000.0, 0.25, 2660.0), Triple(55000.0, 0.30, 4410.0), Triple(80000.0, 0.35, 7160.0),
    Triple(Double.MAX_VALUE, 0.45, 15160.0)
)

@Composable
fun TaxCalcPage(onBack: () -> Unit) {
    BackHandler(onBack = onBack)
    // The inputs are kept as raw strings so partial input stays editable. Text that does not parse
    // counts as 0 instead of failing.
    var salary by remember { mutableStateOf("") }
    var deduction by remember { mutableStateOf("") }
    // 起征点 5000 元/月
    val taxable = maxOf(0.0, (salary.toDoubleOrNull() ?: 0.0) - 5000 - (deduction.toDoubleOrNull() ?: 0.0))
    // first never throws, because the last bracket's limit is Double.MAX_VALUE. Example: salary
    // 20000 and deduction 3000 give taxable 12000, which is <= 12000, so the 10% bracket with 210
    // applies.
    val (_, rate, quick) = taxBrackets.first { taxable <= it.first }
    // Continuing the example, 12000 × 0.10 − 210 = 990. At taxable 0 the first bracket has quick
    // 0, so tax is 0, not negative.
    val tax = taxable * rate - quick

    Column(Modifier.fillMaxSize().background(Palette.bgPrimary)) {
        NavHeader("个税计算器", onBack)
        Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            AppCard(Modifier.fillMaxWidth()) {
                RecordInput("税前月薪(元)", salary, { salary = it }, number = true)
                RecordInput("扣除项(五险一金、专项附加扣除)", deduction, { deduction = it }, number = true)
                Text("起征点 5000 元/月", color = Palette.textMuted, fontSize = 12.sp, modifier = Modifier.padding(top = 8.dp))
            }
            AppCard(Modifier.fillMaxWidth()) {
                // Locale.US with %,.2f groups thousands with commas and uses a dot for decimals on
                // any device, e.g. 12000 → "12,000.00".
                TaxLine("应纳税所得额", String.format(Locale.US, "%,.2f", taxable))
                // At taxable 0, rate and quick still come from the first bracket, so these rows
                // show 0% and 0.00 explicitly instead of 3%.
                TaxLine("适用税率", if (taxable > 0) "${(rate * 100).toInt()}%" else "0%")
                TaxLine("速算扣除数", String.format(Locale.US, "%,.2f", if (taxable > 0) quick else 0.0))
                TaxLine("应缴个税", String.format(Locale.US, "%,.2f", tax))
            }
        }
    }
}


/**
 * Draws one label and value row, with SpaceBetween pushing the value to the right edge.
 */
@Composable
private fun TaxLine(label: String, value: String) {
    Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(label, color = Palette.textSecondary, fontSize = 14.sp)
        Text(value, color = Palette.textPrimary, fontSize = 15.sp, fontWeight = FontWeight.Medium)
    }
}
