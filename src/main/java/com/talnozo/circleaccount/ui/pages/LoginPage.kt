package com.talnozo.circleaccount.ui.pages

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.talnozo.circleaccount.CircleApp
import com.talnozo.circleaccount.ui.auth.AuthScreen

/** 登录 / 注册页: the full phone, code and nickname flow of AuthScreen, closed once logged in. */
@Composable
fun LoginPage(onClose: () -> Unit) {
    val context = LocalContext.current
    val container = remember(context) { (context.applicationContext as CircleApp).container }
    BackHandler(onBack = onClose)
    Box(Modifier.fillMaxSize()) {
        AuthScreen(container, onAuthed = onClose)
        IconButton(onClick = onClose, modifier = Modifier.padding(top = 24.dp, start = 8.dp)) {
            Icon(Icons.Filled.Close, contentDescription = "关闭", tint = Color.White)
        }
    }
}
