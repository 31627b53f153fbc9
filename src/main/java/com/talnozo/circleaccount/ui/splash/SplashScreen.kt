/*
 * Shows the logo and app name centred on the background for 1.2 seconds, then calls onFinished
 * once. The timer runs in a LaunchedEffect keyed on Unit, so recomposition does not restart it. If
 * the screen leaves composition earlier, the effect is cancelled and onFinished is not called.
 */
package com.talnozo.circleaccount.ui.splash

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talnozo.circleaccount.R
import com.talnozo.circleaccount.ui.theme.AppColors
import com.talnozo.circleaccount.ui.theme.Palette
import kotlinx.coroutines.delay

@Composable
fun SplashScreen(onFinished: () -> Unit) {
    // Keyed on Unit, so the delay starts only once per entry into composition.
    LaunchedEffect(Unit) {
        delay(1200)
        onFinished()
    }
    Column(
        Modifier.fillMaxSize().background(Palette.bgPrimary),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // A null contentDescription leaves the logo out of accessibility; the text below names the
        // app.
        Image(painterResource(R.drawable.ic_logo), contentDescription = null, modifier = Modifier.size(88.dp))
        Spacer(Modifier.height(16.dp))
        Text("圈记账", color = AppColors.primaryDark, fontSize = 26.sp, fontWeight = FontWeight.Bold)
    }
}
