@file:JvmName("MaterialIconKt")

package com.talnozo.circleaccount.ui.common

import androidx.compose.ui.graphics.vector.ImageVector

fun MaterialIcon(name: String): ImageVector {
    // Matching is exact and case-sensitive. An unknown, empty or differently cased name falls back
    // to MoreHoriz, so "more_horiz" and a bad key look the same.
    return when (name) {
        "restaurant" -> MaterialIcon.Restaurant.vector
        "shopping_bag" -> MaterialIcon.ShoppingBag.vector
        "trending_up" -> MaterialIcon.TrendingUp.vector
        "school" -> MaterialIcon.School.vector
        "palette" -> MaterialIcon.Palette.vector
        "wallet" -> MaterialIcon.AccountBalanceWallet.vector
        "swap_horiz" -> MaterialIcon.SwapHoriz.vector
        "credit_card" -> MaterialIcon.CreditCard.vector
        "sports_esports" -> MaterialIcon.SportsEsports.vector
        "directions_car" -> MaterialIcon.DirectionsCar.vector
        "medical_services" -> MaterialIcon.MedicalServices.vector

        "pie_chart" -> MaterialIcon.PieChart.vector
        "home" -> MaterialIcon.Home.vector
        "info" -> MaterialIcon.Info.vector
        "work" -> MaterialIcon.Work.vector
        "brightness_4" -> MaterialIcon.Brightness4.vector
        "more_horiz" -> MaterialIcon.MoreHoriz.vector
        "card_giftcard" -> MaterialIcon.CardGiftcard.vector
        "ios_share" -> MaterialIcon.IosShare.vector
        "notifications" -> MaterialIcon.Notifications.vector
        "payments" -> MaterialIcon.Payments.vector
        "settings" -> MaterialIcon.Settings.vector
        "question_answer" -> MaterialIcon.QuestionAnswer.vector
        "add_circle" -> MaterialIcon.AddCircle.vector

        // Default fallback
        else -> MaterialIcon.MoreHoriz.vector
    }
}
