/*
 * Runs a debug screen that checks push registration step by step and writes each result both to an
 * on-screen text log and to Logcat under the tag "DebugPush". The composable and the suspend
 * diagnosis share one MutableState<String>, so lines from the startup effects, the re-run button
 * and the clear button all land in the same log. The diagnosis stops early when there is no user
 * id or no registration id. Only when both exist does it try the alias and then the backend
 * registration call.
 */
package com.talnozo.circleaccount.ui.debug

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.talnozo.circleaccount.BuildConfig
import com.talnozo.circleaccount.CircleApp
import com.talnozo.circleaccount.data.local.AppContainer
import com.talnozo.circleaccount.data.remote.PushRegisterRequest
import com.talnozo.circleaccount.push.JpushManager
import com.talnozo.circleaccount.ui.theme.AppColors
import com.talnozo.circleaccount.ui.theme.Palette

import kotlinx.coroutines.launch

/**
 * 调试入口:验证极光推送链路每一步,结果逐行输出到日志。
 *
 *  诊断步骤:
 *  1. AppKey 读到值了吗
 *  2. 登录 token 存在吗 + userId 多少
 *  3. registrationId 拿到了吗
 *  4. setAlias 做了吗
 *  5. /push/register 调通吗
 */
@Composable
fun DebugPushPage(onBack: () -> Unit) {
    val ctx = LocalContext.current
    // The application context is cast to CircleApp to reach its container. The result is keyed on
    // ctx, so it is looked up again only if the context changes.
    val container = remember(ctx) { (ctx.applicationContext as CircleApp).container }
    val scope = rememberCoroutineScope()

    val log = remember { mutableStateOf("") }
    // Each line is prefixed with a newline, so the log text always starts with an empty first
    // line. Adding a line replaces the whole string, which triggers recomposition of the log Text.
    fun append(line: String) { log.value = log.value + "\n" + line; Log.i("DebugPush", line) }

    // Both effects are keyed on Unit, so each runs once when the page first enters composition.
    // This one has no suspension point, so its lines are written in one uninterrupted block.
    LaunchedEffect(Unit) {
        // 初始化读关键配置(只读一次,不依赖登录)
        append("JpushManager 读到的 AppKey = ${JpushManager.actualAppKey}")
        append("(若为 null → manifestPlaceholders 没替换)")
        // metaData can be null. The safe call below then yields the text "null" instead of
        // throwing.
        val metaData = ctx.packageManager.getApplicationInfo(ctx.packageName, PackageManager.GET_META_DATA).metaData
        append("AndroidManifest 实际值(meta-data JPUSH_APPKEY): ${metaData?.getString("JPUSH_APPKEY")}")
    }

    LaunchedEffect(Unit) {
        runFullDiagnosis(container, ctx, log)
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Palette.bgPrimary)
            .padding(16.dp)
            .verticalScroll(rememberScrollState())
    ) {
        Text(
            "极光推送调试",
            color = Palette.textPrimary,
            fontSize = 20.sp,
            modifier = Modifier.padding(bottom = 12.dp)
        )
        // Each tap starts another independent run in the page's scope. Runs append to the same
        // log.
        Button(
            onClick = {
                scope.launch { runFullDiagnosis(container, ctx, log) }
            },
            modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
            colors = ButtonDefaults.buttonColors(containerColor = AppColors.primary)
        ) { Text("🔄 重新跑完整诊断") }

        Button(
            onClick = { log.value = "" },
            modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
            colors = ButtonDefaults.buttonColors(containerColor = Palette.divider)
        ) { Text("清空日志") }

        Button(
            onClick = onBack,
            modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
            colors = ButtonDefaults.buttonColors(containerColor = Palette.bgCard)
        ) { Text("返回") }

        // ifBlank shows the hint whenever the log is empty or whitespace only, including right
        // after the clear button resets it to "".
        Text(
            text = log.value.ifBlank { "点击上方按钮开始诊断\n\n" +
                "最终结论:查 device_tokens 表是否有新行" },
            color = Palette.textPrimary,
            fontSize = 11.sp,
            fontFamily = FontFamily.Monospace,
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 16.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(Palette.bgCard)
                .padding(12.dp)
        )
    }
}

/** 完整诊断 + 注册到后端,每步输出到 log */
private suspend fun runFullDiagnosis(
    container: AppContainer,
    ctx: Context,
    log: MutableState<String>
) {
    // This duplicates the page's append because that one is local to the composable and not
    // visible here. Both write to the same state passed in as log.
    fun append(line: String) { log.value = log.value + "\n" + line; Log.i("DebugPush", line) }

    append("===== 开始诊断 =====")

    // 0. BASE_URL
    append("BASE_URL = ${BuildConfig.API_BASE_URL}")

    // 1. 登录态
    val token = container.currentToken()
    // Only the first 20 characters are printed. A 40-character token shows its first 20 followed
    // by "...". A token shorter than 20 is shown whole, with "..." still added.
    append("token = ${if (!token.isNullOrBlank()) "${token.take(20)}..." else "(空 - 未登录)"}")

    val userId = container.currentUserId()
    append("userId = ${userId ?: "(空 - 未登录)"}")

    // Only a null userId stops the run. A blank token with a non-null userId still continues to
    // the registration steps.
    if (userId == null) {
        append("⚠️ 未登录,无法调 /push/register (需要 Authorization)")
        append("请先到登录页用 13000000000 + <password> 登录")
        return
    }

    // 2. 拉 registrationId(等 JPush SDK 初始化完成最多 30 秒)
    append("→ 轮询等待 JPush SDK 完成注册 (可能需要 10-30 秒)...")
    // A null or blank result is treated the same way. Either one logs the hints below and ends the
    // run.
    val regId = JpushManager.awaitRegistrationId(ctx, maxWaitMs = 30_000)
    append("registrationId = ${regId?.takeIf { it.isNotBlank() } ?: "(空 - 30秒超时,SDK 没连上极光)"}")
    if (regId.isNullOrBlank()) {
        append("⚠️ 30 秒后仍未拿到 regId,可能:")
        append("   1. 网络问题:手机无法访问 internet.jpush.cn")
        append("   2. AppKey 在极光控制台对应的 Android 包名与 com.talnozo.circleaccount 不匹配")
        append("   3. AppKey 实际值与极光后台不一致")
        append("检查 logcat JpushManager / JPush tag 看 SDK 报错")
        return
    }

    // 3. setAlias
    append("→ 准备调 setAlias($userId)")
    // A failure from setAlias is logged but does not stop the run, so the backend registration
    // below is still attempted.
    runCatching {
        JpushManager.setAlias(ctx, userId.toString())
        append("✓ setAlias 提交成功")
    }.onFailure { append("✗ setAlias 异常: ${it.message}") }

    // 4. 显式 /push/register
    append("→ 准备调 /push/register")
    runCatching {
        val resp = container.api.registerPush(
            PushRegisterRequest(
                registrationId = regId,
                platform = "android",
                appVersion = runCatching {
                    // Both failure paths give an empty appVersion. A thrown exception is handled
                    // by getOrDefault, and a null versionName is handled by the elvis operator.
                    ctx.packageManager.getPackageInfo(ctx.packageName, 0).versionName
                }.getOrDefault("") ?: "",
                deviceModel = "${Build.MANUFACTURER} ${Build.MODEL}"
            )
        )
        // Only a returned response reaches these lines. Any exception from the call skips them and
        // goes to onFailure, which logs the exception's simple class name and message.
        append("✓ 后端响应: code=${resp.code} msg=${resp.msg}")
        append("  data=${resp.data}")
    }.onFailure { t ->
        append("✗ /push/register 异常: ${t.javaClass.simpleName}: ${t.message}")
    }

    append("===== 诊断结束 =====")
    // This is printed after every run that gets past the registration-id check, whether the
    // backend call succeeded or not.
    append("现在去后端查: SELECT * FROM circleaccount.device_tokens;")
}
