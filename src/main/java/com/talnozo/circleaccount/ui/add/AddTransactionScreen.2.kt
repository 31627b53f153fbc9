package com.talnozo.circleaccount.ui.add

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarToday
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talnozo.circleaccount.ui.theme.AppColors
import com.talnozo.circleaccount.ui.theme.Palette

// Note input row of the transaction card; the note is cut to 50 characters.
@Composable
fun ColumnScope.NoteRow(noteState: MutableState<String>) {
    Row(
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon is decorative, so accessibility services skip it.
        Icon(
            imageVector = Icons.Filled.Edit,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = Palette.textMuted
        )
        Spacer(Modifier.width(12.dp))
        // The weight lets the field fill whatever width the icon and spacer leave.
        Box(modifier = Modifier.weight(1f)) {
            // The hint is drawn in the same Box, under the field, so it sits where typing begins
            // and disappears once the note has any character.
            if (noteState.value.isEmpty()) {
                Text("备注信息...", color = Palette.textMuted, fontSize = 14.sp)
            }
            // Text is clipped to its first 50 characters as it is typed or pasted, so an over-long
            // paste is cut short rather than rejected.
            BasicTextField(
                value = noteState.value,
                onValueChange = { noteState.value = it.take(50) },
                textStyle = TextStyle(color = Palette.textPrimary, fontSize = 14.sp),
                singleLine = true,
                cursorBrush = SolidColor(AppColors.primaryDark),
                modifier = Modifier.fillMaxWidth(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Text)
            )
        }
    }
}

// Date row of the transaction card; a tap shows the date picker.
@Composable
fun ColumnScope.DateRow(
    datePickerState: MutableState<Boolean>,
    dateState: MutableState<Long>
) {
    // clickable comes before padding so the whole padded row, not just its content, takes the tap.
    // The row only ever sets the flag to true.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
            .clickable { datePickerState.value = true }
            .padding(16.dp)
    ) {
        Icon(
            imageVector = Icons.Filled.CalendarToday,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = Palette.textMuted
        )
        Spacer(Modifier.width(12.dp))
        Text(text = "日期", color = Palette.textPrimary, fontSize = 14.sp, fontWeight = FontWeight.Medium)
        // The weighted spacer takes the leftover width, pushing the date and chevron to the right
        // edge.
        Spacer(Modifier.weight(1f))
        Text(
            text = formatDate(dateState.value),
            color = Palette.textSecondary,
            fontSize = 14.sp
        )
        Spacer(Modifier.width(8.dp))
        Icon(
            imageVector = Icons.Filled.ChevronRight,
            contentDescription = null,
            modifier = Modifier.size(14.dp),
            tint = Palette.textMuted
        )
    }
}
