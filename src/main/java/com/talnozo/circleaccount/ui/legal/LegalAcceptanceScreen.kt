/*
 * Builds a Jetpack Compose consent screen where the user must tick two agreement rows before the
 * accept button works. LegalAcceptanceScreen holds the two tick flags and a decline-dialog flag.
 * It passes them down to AgreementRow, CheckBoxSquare and AcceptButton, and it reports out only
 * through the onAccepted, onDecline and onOpenDoc callbacks. A scrollable column carries the logo,
 * the agreement card, an optional version line and the notice card, while a fixed button bar is
 * drawn over its bottom edge in the same Box. Declining goes through a confirmation AlertDialog
 * before onDecline fires.
 */
package com.talnozo.circleaccount.ui.legal

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talnozo.circleaccount.R
import com.talnozo.circleaccount.ui.theme.AppColors
import com.talnozo.circleaccount.ui.theme.Palette

/**
 * 协议同意页 —— 要求用户勾选协议并点[同意].
 *
 * 设计要点:
 *  - 主副标题 + 协议勾选列表(点【查看】通过 onOpenDoc 打开对应文档)
 *  - 全部勾选后才能点[同意并继续]
 *  - 点[不同意并退出] → 二次确认 → onDecline
 */
@Composable
fun LegalAcceptanceScreen(
    /** 当前协议版本, 为空时不显示版本行 */
    currentVersion: String?,
    /** 用户同意后回调, 传入 currentVersion */
    onAccepted: (versionToStore: String?) -> Unit,
    /** 用户在确认框中选择退出 */
    onDecline: () -> Unit,
    /** 用户点【查看】 → 打开对应文档("agreement" / "privacy") */
    onOpenDoc: (docKey: String) -> Unit = {},
) {
    // The two tick flags use rememberSaveable, so they survive configuration changes and
    // saved-state restoration. The dialog flag below uses plain remember, so an open dialog is
    // closed again after a recreation.
    var agreedTerms by rememberSaveable { mutableStateOf(false) }
    var agreedPrivacy by rememberSaveable { mutableStateOf(false) }
    var showDeclineDialog by remember { mutableStateOf(false) }
    // This is recomputed on every recomposition and needs both ticks. For example, terms true and
    // privacy false gives false, so AcceptButton stays grey and ignores taps.
    val allAgreed = agreedTerms && agreedPrivacy

    // The Box stacks its children in declaration order, so the button bar declared after the
    // scroll column is drawn on top of it.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Palette.bgPrimary)
    ) {
        // ── 主体内容(可滚动) ──
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .statusBarsPadding()
                .padding(horizontal = 24.dp)
                .padding(top = 40.dp, bottom = 24.dp)
        ) {
            // LOGO + 标题
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 8.dp),
                contentAlignment = Alignment.Center,
            ) {
                // This column centres the logo circle, the title and the subtitle on one vertical
                // axis inside the full-width Box.
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Box(
                        modifier = Modifier
                            .size(76.dp)
                            .clip(CircleShape)
                            .background(
                                Brush.linearGradient(
                                    listOf(AppColors.primaryDark, AppColors.primaryDarker)
                                )
                            ),
                        contentAlignment = Alignment.Center,
                    ) {
                        // Color.Unspecified disables tinting, so the launcher mipmap keeps its own
                        // colours instead of being filled with the content colour.
                        Icon(
                            painter = painterResource(id = R.mipmap.ic_launcher),
                            contentDescription = "App Logo",
                            modifier = Modifier.size(60.dp),
                            tint = Color.Unspecified,
                        )
                    }
                    Spacer(modifier = Modifier.height(14.dp))
                    Text(
                        "欢迎使用圈记账",
                        color = Palette.textPrimary,
                        fontSize = 22.sp,
                        fontWeight = FontWeight.Bold,
                    )
                    Spacer(modifier = Modifier.height(6.dp))
                    Text(
                        "在开始使用前, 请阅读并同意以下协议",
                        color = Palette.textSecondary,
                        fontSize = 13.sp,
                    )
                }
            }

            Spacer(modifier = Modifier.height(28.dp))

            // 协议卡片
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(14.dp))
                    .background(Palette.bgCard)
                    .padding(vertical = 6.dp)
            ) {
                // Each row flips only its own flag. The doc keys "agreement" and "privacy" are
                // fixed strings that the caller's onOpenDoc must map to documents.
                AgreementRow(
                    checked = agreedTerms,
                    label = annotatedAgreement(),
                    onToggle = { agreedTerms = !agreedTerms },
                    onOpenDoc = { onOpenDoc("agreement") },
                )
                // This is the file's own private Divider, not a Material one.
                Divider()
                AgreementRow(
                    checked = agreedPrivacy,
                    label = annotatedPrivacy(),
                    onToggle = { agreedPrivacy = !agreedPrivacy },
                    onOpenDoc = { onOpenDoc("privacy") },
                )
            }

            // isNullOrBlank hides the line for null, empty or whitespace-only versions. onAccepted
            // still receives currentVersion exactly as passed, whether or not the line was shown.
            if (!currentVersion.isNullOrBlank()) {
                Spacer(modifier = Modifier.height(10.dp))
                Text(
                    "当前协议版本: ${currentVersion}",
                    modifier = Modifier.fillMaxWidth(),
                    color = Palette.textMuted,
                    fontSize = 11.sp,
                    textAlign = TextAlign.End,
                )
            }

            Spacer(modifier = Modifier.height(20.dp))

            // 法律提示
            LegalNoticeCard()

            // As tall as the button bar laid over the content (18 + 50 + 10 + 46 + 18 with the
            // system bars), less this column's own bottom padding, so the card's end can be reached.
            Spacer(modifier = Modifier.systemBarsPadding().height(118.dp))
        }

        // ── 底部固定按钮栏 ──
        Column(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .background(
                    Brush.verticalGradient(
                        listOf(
                            Palette.bgPrimary.copy(alpha = 0f),
                            Palette.bgPrimary
                        )
                    )
                )
                .systemBarsPadding()
                .padding(horizontal = 24.dp, vertical = 18.dp)
        ) {
            // The version is forwarded unchanged, and it may be null. Disabling is done inside
            // AcceptButton through clickable(enabled), not by skipping this lambda.
            AcceptButton(
                enabled = allAgreed,
                onClick = { onAccepted(currentVersion) },
            )
            Spacer(modifier = Modifier.height(10.dp))
            // This only raises the dialog flag. onDecline is reached solely through the dialog's
            // confirm button.
            DeclineButton(onClick = { showDeclineDialog = true })
        }
    }

    // The dialog sits outside the Box so it overlays the whole screen. Back, an outside tap or the
    // cancel button just clear the flag, and only the confirm button clears it and then calls
    // onDecline.
    if (showDeclineDialog) {
        AlertDialog(
            onDismissRequest = { showDeclineDialog = false },
            confirmButton = {
                TextButton(onClick = { showDeclineDialog = false; onDecline() }) {
                    Text("退出", color = Color(0xFFDC2626))
                }
            },
            dismissButton = {
                TextButton(onClick = { showDeclineDialog = false }) { Text("取消") }
            },
            title = { Text("确认退出") },
            text = { Text("拒绝协议后将无法使用「圈记账」, 应用将退出。") },
        )
    }
}

/**
 * The whole row toggles on tap. The checkbox and the "查看" text carry their own clickables, which
 * consume taps inside them first. A tap on the box therefore toggles once, not twice, and a tap on
 * "查看" opens the document without changing the tick.
 */
@Composable
private fun AgreementRow(
    checked: Boolean,
    label: AnnotatedString,
    onToggle: () -> Unit,
    onOpenDoc: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onToggle)
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // 自绘方形勾选框
        CheckBoxSquare(checked = checked, onClick = onToggle)
        Spacer(modifier = Modifier.width(12.dp))
        // weight(1f) gives the label all leftover width, which pins the "查看" text to the row's
        // right edge.
        Text(
            text = label,
            modifier = Modifier.weight(1f),
            color = Palette.textPrimary,
            fontSize = 14.sp,
        )
        // 「查看」按钮, 独立可点击
        Text(
            text = "查看 >",
            modifier = Modifier
                .clickable(onClick = onOpenDoc)
                .padding(horizontal = 6.dp, vertical = 4.dp),
            color = AppColors.primary,
            fontSize = 12.sp,
            textDecoration = TextDecoration.None,
        )
    }
}

/**
 * Both fill and border switch on checked: primary for both when ticked, and a white fill with a
 * divider-coloured outline when not. The check icon is drawn only in the ticked state.
 */
@Composable
private fun CheckBoxSquare(checked: Boolean, onClick: () -> Unit) {
    val boxColor = if (checked) AppColors.primary else Color.White
    val borderColor = if (checked) AppColors.primary else Palette.divider
    // The border uses the same 5dp rounded shape as the clip, so the outline follows the rounded
    // corners instead of a square.
    Box(
        modifier = Modifier
            .size(20.dp)
            .clip(RoundedCornerShape(5.dp))
            .background(boxColor)
            .border(1.5.dp, borderColor, RoundedCornerShape(5.dp))
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        if (checked) {
            Icon(
                imageVector = Icons.Filled.Check,
                contentDescription = "已勾选",
                modifier = Modifier.size(14.dp),
                tint = Color.White,
            )
        }
    }
}

@Composable
private fun Divider() {
    // Padding comes before background, so the box spans the full width but only the inner area is
    // painted. That leaves a 1dp line inset 16dp from each side.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(1.dp)
            .padding(horizontal = 16.dp)
            .background(Palette.divider)
    )
}

@Composable
private fun AcceptButton(enabled: Boolean, onClick: () -> Unit) {
    // background here takes a Brush, so the disabled state is expressed as a gradient between two
    // identical greys, which paints a flat fill.
    val brush = if (enabled) {
        Brush.linearGradient(listOf(AppColors.primaryDark, AppColors.primaryDarker))
    } else {
        Brush.linearGradient(listOf(Color(0xFFCBD5E1), Color(0xFFCBD5E1)))
    }
    // clickable(enabled = enabled) ignores taps while not every box is ticked, so the accept
    // callback cannot fire early.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(50.dp)
            .clip(RoundedCornerShape(14.dp))
            .background(brush)
            .clickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // White text is kept in both states, only slightly faded when disabled, against the grey
        // fill.
        Text(
            "同意并继续",
            color = if (enabled) Color.White else Color.White.copy(alpha = 0.85f),
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

/**
 * The transparent background makes this look like plain text. The 46dp clickable box still gives
 * it a full-width tap target under the accept button.
 */
@Composable
private fun DeclineButton(onClick: () -> Unit) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(46.dp)
            .clip(RoundedCornerShape(14.dp))
            .background(Color.Transparent)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            "不同意并退出",
            color = Palette.textSecondary,
            fontSize = 14.sp,
        )
    }
}

/**
 * This card has fixed content and no state or callbacks. Its bottom is reached by scrolling
 * because of the tall spacer that follows it in the parent column.
 */
@Composable
private fun LegalNoticeCard() {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(Palette.bgCard)
            .padding(16.dp)
    ) {
        Text(
            "温馨提示",
            color = Palette.textPrimary,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold,
        )
        Spacer(modifier = Modifier.height(8.dp))
        NoticeLine("1. 您可以随时在「我的 → 关于 → 用户服务协议/隐私政策」重新查阅协议内容。")
        NoticeLine("2. 我们承诺严格保护您的账户与记账数据, 详见隐私政策。")
        NoticeLine("3. 协议内容如有更新, 我们会再次向您说明并征得同意。")
    }
}

/**
 * Each notice is one wrapping Text with a 20sp line height. The numbering is part of the passed
 * string, not generated here.
 */
@Composable
private fun NoticeLine(text: String) {
    Row(
        modifier = Modifier.padding(vertical = 2.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Text(
            text = text,
            modifier = Modifier.padding(start = 0.dp),
            color = Palette.textSecondary,
            fontSize = 12.sp,
            lineHeight = 20.sp,
        )
    }
}

/**
 * Only the document title between pushStyle and pop gets the primary colour, and the lead-in text
 * keeps the Text's default colour. The span is styling only, so a tap on it falls through to the
 * row's toggle.
 */
private fun annotatedAgreement(): AnnotatedString = buildAnnotatedString {
    append("我已阅读并同意 ")
    pushStyle(SpanStyle(color = AppColors.primary, textDecoration = TextDecoration.None))
    append("《用户服务协议》")
    pop()
}

/**
 * This follows the same push, append, pop pattern as annotatedAgreement, with the privacy policy
 * title as the coloured span.
 */
private fun annotatedPrivacy(): AnnotatedString = buildAnnotatedString {
    append("我已阅读并同意 ")
    pushStyle(SpanStyle(color = AppColors.primary, textDecoration = TextDecoration.None))
    append("《隐私政策》")
    pop()
}
