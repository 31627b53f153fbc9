package com.talnozo.circleaccount.ui.pages

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talnozo.circleaccount.CircleApp
import com.talnozo.circleaccount.data.remote.HelpArticleGroup
import com.talnozo.circleaccount.ui.common.AppCard
import com.talnozo.circleaccount.ui.common.NavHeader
import com.talnozo.circleaccount.ui.theme.AppColors
import com.talnozo.circleaccount.ui.theme.Palette

@Composable
fun HelpCenterPage(onBack: () -> Unit) {
    BackHandler(onBack = onBack)
    val context = LocalContext.current
    val container = remember(context) { (context.applicationContext as CircleApp).container }
    var groups by remember { mutableStateOf<List<HelpArticleGroup>>(emptyList()) }
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf("") }
    var open by remember { mutableStateOf(setOf<Int>()) }
    LaunchedEffect(Unit) {
        runCatching { container.api.helpArticles() }
            .onSuccess { if (it.code == 0) groups = it.data?.list ?: emptyList() else error = it.msg }
            .onFailure { error = "加载失败:${it.message}" }
        loading = false
    }

    Column(Modifier.fillMaxSize().background(Palette.bgPrimary)) {
        NavHeader("帮助中心", onBack)
        Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            if (loading) CircularProgressIndicator(color = AppColors.primary)
            if (error.isNotEmpty()) Text(error, color = Palette.accentRed, fontSize = 14.sp)
            groups.forEach { g ->
                Text(g.category, color = Palette.textSecondary, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                AppCard(Modifier.fillMaxWidth(), padding = 0.dp) {
                    g.items.sortedBy { it.sort }.forEachIndexed { i, a ->
                        if (i > 0) HorizontalDivider(color = Palette.divider)
                        Column(
                            Modifier.fillMaxWidth()
                                .clickable { open = if (a.id in open) open - a.id else open + a.id }
                                .padding(16.dp)
                        ) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Text(a.question, color = Palette.textPrimary, fontSize = 15.sp, modifier = Modifier.weight(1f))
                                Icon(
                                    if (a.id in open) Icons.Filled.ExpandLess else Icons.Filled.ExpandMore,
                                    contentDescription = null, tint = Palette.textMuted
                                )
                            }
                            if (a.id in open) {
                                Text(a.answer, color = Palette.textSecondary, fontSize = 14.sp, modifier = Modifier.padding(top = 8.dp))
                            }
                        }
                    }
                }
            }
        }
    }
}
