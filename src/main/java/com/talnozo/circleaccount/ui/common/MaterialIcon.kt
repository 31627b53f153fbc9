/*
 * Maps icon choices to Material Design vectors, either through a closed set of objects or through
 * a string key. Each object in the sealed hierarchy holds exactly one ImageVector taken from the
 * Compose Icons library. The top-level lookup function turns lowercase snake_case keys into those
 * same vectors by reading each object's vector property, so both paths give identical images for
 * the same icon. Any key the lookup does not recognise resolves to the MoreHoriz vector rather
 * than failing.
 */
package com.talnozo.circleaccount.ui.common

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.AddCircle
import androidx.compose.material.icons.filled.Brightness4
import androidx.compose.material.icons.filled.CardGiftcard
import androidx.compose.material.icons.filled.CreditCard
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.IosShare
import androidx.compose.material.icons.filled.MoreHoriz
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Palette
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material.icons.filled.PieChart
import androidx.compose.material.icons.filled.QuestionAnswer
import androidx.compose.material.icons.filled.Restaurant
import androidx.compose.material.icons.filled.School
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.ShoppingBag
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material.icons.filled.TrendingUp
import androidx.compose.material.icons.filled.Work
import androidx.compose.material.icons.outlined.DirectionsCar
import androidx.compose.material.icons.outlined.MedicalServices
import androidx.compose.material.icons.outlined.SportsEsports
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Being sealed, every subtype is declared here, so a when over MaterialIcon subtypes can be
 * exhaustive without an else branch.
 */
sealed class MaterialIcon {
    /**
     * The image each subtype supplies; every object below sets it once from Icons and it is never
     * reassigned.
     */
    abstract val vector: ImageVector

    data object Restaurant : MaterialIcon() { override val vector = Icons.Filled.Restaurant }
    data object ShoppingBag : MaterialIcon() { override val vector = Icons.Filled.ShoppingBag }
    data object TrendingUp : MaterialIcon() { override val vector = Icons.Filled.TrendingUp }
    data object School : MaterialIcon() { override val vector = Icons.Filled.School }
    data object Palette : MaterialIcon() { override val vector = Icons.Filled.Palette }
    /**
     * Its lookup key is "wallet", not a snake_case form of the object name, so callers must pass
     * "wallet" to get this vector.
     */
    data object AccountBalanceWallet : MaterialIcon() { override val vector = Icons.Filled.AccountBalanceWallet }
    data object SwapHoriz : MaterialIcon() { override val vector = Icons.Filled.SwapHoriz }
    data object CreditCard : MaterialIcon() { override val vector = Icons.Filled.CreditCard }
    /**
     * This and the next two objects use the Outlined style while all the others use Filled, so
     * these three draw as outlines next to solid icons.
     */
    data object SportsEsports : MaterialIcon() { override val vector = Icons.Outlined.SportsEsports }
    data object DirectionsCar : MaterialIcon() { override val vector = Icons.Outlined.DirectionsCar }
    data object MedicalServices : MaterialIcon() { override val vector = Icons.Outlined.MedicalServices }
    
    /**
     * These objects match keys from the second block of the lookup below; the split has no effect
     * on behaviour.
     */
    data object PieChart : MaterialIcon() { override val vector = Icons.Filled.PieChart }
    data object Home : MaterialIcon() { override val vector = Icons.Filled.Home }
    data object Info : MaterialIcon() { override val vector = Icons.Filled.Info }
    data object Work : MaterialIcon() { override val vector = Icons.Filled.Work }
    data object Brightness4 : MaterialIcon() { override val vector = Icons.Filled.Brightness4 }
    data object MoreHoriz : MaterialIcon() { override val vector = Icons.Filled.MoreHoriz }
    data object CardGiftcard : MaterialIcon() { override val vector = Icons.Filled.CardGiftcard }
    data object IosShare : MaterialIcon() { override val vector = Icons.Filled.IosShare }
    data object Notifications : MaterialIcon() { override val vector = Icons.Filled.Notifications }
    data object Payments : MaterialIcon() { override val vector = Icons.Filled.Payments }
    data object Settings : MaterialIcon() { override val vector = Icons.Filled.Settings }
    data object QuestionAnswer : MaterialIcon() { override val vector = Icons.Filled.QuestionAnswer }
    data object AddCircle : MaterialIcon() { override val vector = Icons.Filled.AddCircle }
}

/**
 * Shares its name with the sealed class, so a call such as MaterialIcon("home") runs this function
 * and returns an ImageVector, not a MaterialIcon object. Matching is exact and case-sensitive:
 * "home" gives the Home vector, while "Home", " home" or an empty string fall through to the
 * fallback.
 */
fun MaterialIcon(name: String): ImageVector {
    // Each key appears once, so branch order does not change the result. An unknown key and
    // "more_horiz" both return the MoreHoriz vector, so a caller cannot tell from the result
    // whether its key was recognised. For example, "wallet" returns AccountBalanceWallet, while
    // "food" returns MoreHoriz.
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
