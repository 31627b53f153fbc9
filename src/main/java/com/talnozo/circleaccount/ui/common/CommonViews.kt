/*
 * Shared building blocks for the app's pages: a rounded card, a header bar with a back button, a
 * full-width primary button, a message with a pill-shaped action, a circular category icon and a
 * year-and-month picker dialog. All are stateless except the picker, which keeps a draft year and
 * month in remembered state and hands them back only on confirm. Colours come from Palette and
 * AppColors, and the button and icon lambdas come from CommonViewsLabels.
 */
package com.talnozo.circleaccount.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talnozo.circleaccount.data.model.Category
import com.talnozo.circleaccount.ui.theme.AppColors
import com.talnozo.circleaccount.ui.theme.CategoryIconBox
import com.talnozo.circleaccount.ui.theme.Palette

/**
 * Fixed height of NavHeader; it is public, so other layouts can read the same value.
 */
val NAV_HEADER_HEIGHT: Dp = 56.dp

/** A white rounded card; padding is the inner padding around content. */
@Composable
fun AppCard(
    modifier: Modifier = Modifier,
    padding: Dp = 16.dp,
    content: @Composable ColumnScope.() -> Unit
) {
    // The caller's modifier goes first, so any outer padding it adds lands outside the card. Clip
    // comes before background so the fill is rounded, and padding comes last so it sits inside the
    // coloured area.
    Column(
        modifier
            .clip(RoundedCornerShape(16.dp))
            .background(Palette.bgCard)
            .padding(padding),
        content = content
    )
}

/** Title bar with a back button, drawn over the top of a page. */
@Composable
fun NavHeader(title: String, onBack: () -> Unit) {
    // Centre alignment centres the title over the full width whatever the button's size, while
    // align(CenterStart) pins the button to the left edge.
    Box(
        Modifier
            .fillMaxWidth()
            .height(NAV_HEADER_HEIGHT)
            .background(Palette.bgPrimary)
            .padding(horizontal = 4.dp),
        contentAlignment = Alignment.Center
    ) {
        IconButton(onClick = onBack, modifier = Modifier.align(Alignment.CenterStart)) {
            CommonViewsLabels.backIcon()
        }
        Text(title, color = Palette.textPrimary, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
    }
}

/**
 * Full-width button, 48dp tall, in the primary colour; with enabled false it is drawn disabled and
 * onClick does not fire.
 */
@Composable
fun PrimaryButton(text: String, enabled: Boolean, onClick: () -> Unit, modifier: Modifier = Modifier) {
    Button(
        onClick = onClick,
        enabled = enabled,
        modifier = modifier.fillMaxWidth().height(48.dp),
        shape = RoundedCornerShape(12.dp),
        colors = ButtonDefaults.buttonColors(containerColor = AppColors.primary)
    ) {
        Text(text, fontSize = 16.sp, fontWeight = FontWeight.Medium)
    }
}

/** A centred message with one rounded action button, e.g. a tab's login prompt. */
@Composable
fun MessageWithAction(text: String, action: String, onAction: () -> Unit) {
    Column(
        Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 48.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(text, color = Palette.textPrimary, fontSize = 16.sp, fontWeight = FontWeight.Medium)
        Spacer(Modifier.height(20.dp))
        // A Text styled as a pill button. The 999dp radius is more than half its height, so both
        // ends come out fully round, and clickable sits before padding so the padded area is
        // tappable too.
        Text(
            text = action,
            modifier = Modifier
                .clip(RoundedCornerShape(999.dp))
                .background(AppColors.primary)
                .clickable { onAction() }
                .padding(horizontal = 28.dp, vertical = 12.dp),
            color = AppColors.bgCard,
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
        )
    }
}

/** A category's icon (Material icon for a known key, otherwise its emoji) on its tint. */
@Composable
fun CategoryIcon(category: Category, size: Dp) {
    // The emoji wins unless it is blank, so a category whose iconEmoji is " " falls back to icon.
    // Clip comes before background, which makes the tint a circle.
    CategoryIconBox(
        iconName = category.iconEmoji.ifBlank { category.icon },
        modifier = Modifier.size(size).clip(CircleShape).background(category.bgColor),
        tint = category.color
    )
}

/**
 * Year and month picker. onConfirm gets the view mode back with the chosen year and month (1-12).
 */
@Composable
fun PeriodPickerDialog(
    visible: Boolean,
    viewMode: String,
    selectedYear: Int,
    selectedMonth: Int,
    onDismiss: () -> Unit,
    onConfirm: (String, Int, Int) -> Unit,
) {
    // Returning before the remember calls drops the draft year and month while the dialog is
    // hidden, so each opening starts again from selectedYear and selectedMonth.
    if (!visible) return
    // Keyed on the parameter, so a new selectedYear or selectedMonth resets the draft, while taps
    // change only local state until confirm.
    var year by remember(selectedYear) { mutableIntStateOf(selectedYear) }
    var month by remember(selectedMonth) { mutableIntStateOf(selectedMonth) }
    // Confirm reports viewMode unchanged with the draft values and does not call onDismiss, so the
    // caller must set visible to false itself.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = { onConfirm(viewMode, year, month) },
                content = CommonViewsLabels.confirmLabel)
        },
        dismissButton = {
            TextButton(onClick = onDismiss, content = CommonViewsLabels.cancelLabel)
        },
        title = {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The arrows step the year by one and keep the month, so March of one year becomes
                // March of the year before.
                TextButton(onClick = { year-- }) { Text("‹", fontSize = 20.sp) }
                Text("${year}年", color = Palette.textPrimary, fontWeight = FontWeight.SemiBold)
                TextButton(onClick = { year++ }) { Text("›", fontSize = 20.sp) }
            }
        },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                (1..12).chunked(4).forEach { row ->
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // chunked(4) yields three rows, 1-4, 5-8 and 9-12, and weight(1f) gives
                        // each month a quarter of its row.
                        row.forEach { m ->
                            val selected = m == month
                            Box(
                                Modifier
                                    .weight(1f)
                                    .clip(RoundedCornerShape(8.dp))
                                    .background(if (selected) AppColors.primary else Palette.bgSecondary)
                                    .clickable { month = m }
                                    .padding(vertical = 10.dp),
                                contentAlignment = Alignment.Center
                            ) {
                                Text("${m}月", color = if (selected) AppColors.bgCard else Palette.textPrimary)
                            }
                        }
                    }
                }
            }
        },
        containerColor = Palette.bgCard
    )
}
