/*
 * Turns category icon keys into something drawable. A lookup normalizes the key and picks a
 * Material icon, and a composable box draws that icon when one is found or falls back to text. The
 * fallback text is a non-blank override or the key itself, so an unknown key still shows up. No
 * state is shared, and each call works only on its arguments.
 */
package com.talnozo.circleaccount.ui.theme

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AttachMoney
import androidx.compose.material.icons.filled.CardGiftcard
import androidx.compose.material.icons.filled.DirectionsCar
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.LocalHospital
import androidx.compose.material.icons.filled.MoreHoriz
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material.icons.filled.Restaurant
import androidx.compose.material.icons.filled.School
import androidx.compose.material.icons.filled.ShoppingBag
import androidx.compose.material.icons.filled.SportsEsports
import androidx.compose.material.icons.filled.TrendingUp
import androidx.compose.material.icons.filled.Work
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Maps a category icon key (English key or Chinese label) to a Material icon; null when unknown.
fun iconToVector(name: String): ImageVector? =
    when (name.trim().lowercase()) {
        "\u9910\u996e", "restaurant", "food", "food_bank", "fastfood" -> Icons.Filled.Restaurant
        "\u8d2d\u7269", "shopping", "shopping_bag" -> Icons.Filled.ShoppingBag
        "\u7406\u8d22", "trending_up" -> Icons.Filled.TrendingUp
        "\u6559\u80b2", "school" -> Icons.Filled.School
        "\u94b1", "wallet", "money" -> Icons.Filled.AttachMoney
        "\u5a31\u4e50", "sports_esports", "game" -> Icons.Filled.SportsEsports
        "\u4ea4\u901a", "directions_car" -> Icons.Filled.DirectionsCar
        "\u5176\u4ed6", "more_horiz" -> Icons.Filled.MoreHoriz
        "\u517c\u804c", "work" -> Icons.Filled.Work
        "\u533b\u7597", "medical_services" -> Icons.Filled.LocalHospital
        "\u5956\u91d1", "gift", "card_giftcard" -> Icons.Filled.CardGiftcard
        "\u5c45\u4f4f", "\u5c45\u5bb6", "home" -> Icons.Filled.Home
        "\u5de5\u8d44", "payments" -> Icons.Filled.Payments
        else -> null
    }

/**
 * Returns exactly what iconToVector returns for the same name.
 */
fun iconOf(name: String): ImageVector? = iconToVector(name)

/**
 * The modifier sizes and places the box, but the icon inside is always 20dp; emojiSize only
 * affects the text fallback.
 */
@Composable
fun CategoryIconBox(
    iconName: String,
    modifier: Modifier = Modifier,
    tint: Color = Color.Unspecified,
    emojiSize: TextUnit = 20.sp,
    emojiOverride: String? = null
) {
    // A null, empty or whitespace-only override falls back to iconName, e.g. override "  " with
    // iconName "food" yields "food".
    val emoji = (emojiOverride ?: "").ifBlank { iconName }
    // A non-blank override skips the icon lookup, so the override text wins even when iconName
    // maps to an icon.
    val imageVector = if ((emojiOverride ?: "").isBlank()) {
        iconToVector(iconName)
    } else {
        null
    }

    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        // Example: iconName " Home " is trimmed and lowercased to "home", matches the Home icon,
        // and that icon is drawn; "xyz" matches nothing and shows "xyz" as text.
        if (imageVector != null) {
            Icon(
                imageVector = imageVector,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = tint
            )
        } else {
            // Reached for a non-blank override or for a key with no matching icon.
            Text(text = emoji, fontSize = emojiSize)
        }
    }
}
