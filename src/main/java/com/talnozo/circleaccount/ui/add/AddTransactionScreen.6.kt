package com.talnozo.circleaccount.ui.add

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talnozo.circleaccount.data.model.Category
import com.talnozo.circleaccount.ui.common.CategoryIcon
import com.talnozo.circleaccount.ui.theme.Palette
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Composable
private fun CategoryGridItem(
    category: Category,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Clip comes before background and clickable, so both the selected fill and the touch ripple
    // stay inside the rounded corners. Padding comes last, so the padded area is also clickable.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(12.dp))
            .background(if (selected) category.bgColor else Color.Transparent)
            .clickable { onClick() }
            .padding(vertical = 8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        CategoryIcon(category, 44.dp)
        Spacer(Modifier.height(4.dp))
        Text(category.name, color = Palette.textPrimary, fontSize = 11.sp, fontWeight = FontWeight.Medium)
    }
}

/**
 * The single-letter M and d leave months and days unpadded. A new formatter each call avoids
 * sharing a non-thread-safe SimpleDateFormat, and it uses the device's default time zone.
 */
private fun formatDate(millis: Long): String =
    SimpleDateFormat("yyyy年M月d日", Locale.CHINA).format(Date(millis))
