/*
 * Shows a legal document for the given type, first by loading the server's direct page URL in a
 * WebView. If that page fails to load or answers with an HTTP error, the WebView client sets
 * useInline. That change starts an API fetch, and the fetched document is wrapped by wrapLegalHtml
 * and loaded into the same WebView through the update block. The remembered state (loading, doc,
 * err, useInline, webView) links the fetch effect, the client callbacks, the back handler and the
 * retry button. The WebView is saved into state when it is created and destroyed when the page
 * leaves composition.
 */
package com.talnozo.circleaccount.ui.pages

import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.talnozo.circleaccount.BuildConfig
import com.talnozo.circleaccount.CircleApp
import com.talnozo.circleaccount.R
import com.talnozo.circleaccount.data.remote.LegalDocDto
import com.talnozo.circleaccount.ui.theme.AppColors
import com.talnozo.circleaccount.ui.theme.Palette

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LegalDocPage(
    type: String,
    onBack: () -> Unit,
) {
    val context = LocalContext.current
    // Keyed on context so the app container is looked up once per context, not on every
    // recomposition.
    val container = remember(context) {
        (context.applicationContext as CircleApp).container
    }
    // Starts true but is only shown on the inline path; onPageFinished and the fetch's finally
    // block both clear it.
    var loading by remember { mutableStateOf(true) }
    var doc by remember { mutableStateOf<LegalDocDto?>(null) }
    var err by remember { mutableStateOf<String?>(null) }
    // Used only as a key of the fetch effect, so increasing it reruns the API request.
    var retryCount by remember { mutableStateOf(0) }
    // Holds the view created inside the AndroidView factory so the back handler and the dispose
    // step can reach it.
    var webView by remember { mutableStateOf<WebView?>(null) }
    // 默认优先用 AndroidView 直链页 URL，
    // 加载失败时再 fallback 到 doc.content 内联渲染。
    var useInline by remember { mutableStateOf(false) }
    // Trailing slashes are trimmed so the join has exactly one: a base of "host/" and type
    // "privacy" give "host/legal-html/privacy".
    val url = remember(type) {
        val base = BuildConfig.LEGAL_BASE_URL.trimEnd('/')
        "$base/legal-html/$type"
    }

    // 仅 useInline=true 时才去调 API（fallback 路径）
    LaunchedEffect(type, retryCount, useInline) {
        // On the default direct-URL path the API is never called, so loading, err and doc keep
        // their initial values.
        if (!useInline) return@LaunchedEffect
        loading = true
        err = null
        try {
            val resp = container.api.getLegalDoc(type)
            // Success needs both code 0 and a non-null data; a code-0 reply with no data falls
            // into the error branch.
            if (resp.code == 0 && resp.data != null) {
                doc = resp.data
            } else {
                // A blank server message is replaced by the generic text, so the error view never
                // shows an empty line.
                err = resp.msg.ifBlank { "加载失败" }
            }
        } catch (e: Throwable) {
            // An exception with no message still names its type, e.g. a SocketTimeoutException
            // with a null message shows "网络异常: SocketTimeoutException".
            err = "网络异常: " + (e.message ?: e.javaClass.simpleName)
        } finally {
            // Runs on success, failure and exception alike, so the spinner always clears once a
            // fetch finishes.
            loading = false
        }
    }

    // WebView 子页面 / 历史回退
    BackHandler {
        val wv = webView
        // Back steps through the WebView's own history first and leaves the page only when there
        // is nothing to go back to. The inline fallback leaves at once, as its history holds only
        // the failed direct page.
        if (wv != null && wv.canGoBack() && !useInline) wv.goBack() else onBack()
    }

    // Same type-to-title mapping as wrapLegalHtml, so the top bar and the inline page heading
    // agree.
    val title = when (type) {
        "privacy" -> "隐私政策"
        "agreement" -> "用户服务协议"
        else -> "法律协议"
    }

    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text(title, fontSize = 17.sp, fontWeight = FontWeight.SemiBold) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(
                            painter = painterResource(id = R.drawable.ic_chevron_left),
                            contentDescription = "返回",
                            tint = Palette.textDark,
                            modifier = Modifier.size(24.dp),
                        )
                    }
                },
                colors = TopAppBarDefaults.centerAlignedTopAppBarColors(
                    containerColor = Palette.bgCard,
                    navigationIconContentColor = Palette.textDark,
                    titleContentColor = Palette.textDark,
                ),
            )
        },
        containerColor = Palette.bgPrimary,
    ) { padding ->
        Column(modifier = Modifier.fillMaxSize().padding(padding)) {
            // 仅 fallback 路径且 API 未拿到 doc 时才显示错误
            if (err != null && useInline && doc == null) {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState())
                        .padding(24.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(
                        text = err!!,
                        fontSize = 13.sp,
                        color = Palette.textMuted,
                    )
                    Spacer(Modifier.height(12.dp))
                    Text(
                        text = "点击重试",
                        modifier = Modifier
                            .clip(RoundedCornerShape(6.dp))
                            .clickable { retryCount++ }
                            .padding(horizontal = 16.dp, vertical = 8.dp),
                        color = AppColors.primary,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Medium,
                    )
                }
            }
            // 仅 useInline=true 的 fallback 路径才显示 WebView loading
            if (loading && useInline) {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center,
                ) {
                    CircularProgressIndicator(
                        color = AppColors.primary,
                        strokeWidth = 3.dp,
                    )
                }
            }
            // Stays null until the fallback fetch succeeds, and the update block loads nothing
            // while it is null.
            val html: String? = doc?.let { wrapLegalHtml(type, it.content, it.version) }
            // useInline=false（默认）→ WebView 加载 /legal-html/<type>
            // useInline=true（fallback）→ WebView 内联 API 数据
            AndroidView(
                factory = { ctx ->
                    WebView(ctx).apply {
                        // MATCH_PARENT lets the WebView take all the space the fillMaxSize
                        // modifier gives it.
                        layoutParams = android.view.ViewGroup.LayoutParams(
                            android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                            android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                        )
                        settings.apply {
                            // JavaScript and DOM storage are on for the direct page as well as for
                            // the inline HTML.
                            javaScriptEnabled = true
                            domStorageEnabled = true
                            useWideViewPort = true
                            loadWithOverviewMode = true
                            builtInZoomControls = false
                            displayZoomControls = false
                            setSupportZoom(false)
                            mixedContentMode = android.webkit.WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
                        }
                        // Opaque colour equal to the template's --ld-bg, so the view shows the
                        // same background before any page is drawn.
                        setBackgroundColor(0xFFF8FAFC.toInt())
                        webViewClient = object : WebViewClient() {
                            // Clears the spinner whenever a load completes, including the inline
                            // load after a fallback.
                            override fun onPageFinished(view: WebView?, url: String?) {
                                loading = false
                            }

                            // On newer API levels the framework's default request-based
                            // onReceivedError calls this deprecated form only for main-frame
                            // failures, so a failed subresource does not switch to the inline
                            // path.
                            @Suppress("DEPRECATION")
                            override fun onReceivedError(
                                view: WebView?,
                                errorCode: Int,
                                description: String?,
                                failingUrl: String?,
                            ) {
                                // 直链页加载失败 → fallback inline API 数据
                                useInline = true
                            }

                            // An error status of the direct page (404, 500) falls back the same way.
                            override fun onReceivedHttpError(
                                view: WebView?,
                                request: WebResourceRequest?,
                                errorResponse: WebResourceResponse?,
                            ) {
                                // Only the main document's status counts; a missing image or
                                // script on the direct page does not trigger the fallback.
                                if (request?.isForMainFrame == true) useInline = true
                            }
                        }
                        // The view is created on first composition, while useInline is still
                        // false, so it starts from the direct URL; the inline branch applies only
                        // if it is created after the fallback has HTML.
                        if (useInline && html != null) {
                            loadDataWithBaseURL(
                                BuildConfig.LEGAL_BASE_URL,
                                html,
                                "text/html",
                                "UTF-8",
                                null,
                            )
                        } else {
                            loadUrl(url)
                        }
                        // Stored last, after the client and first load are set up, so anything
                        // reading webView gets a fully configured view.
                        webView = this
                    }
                },
                modifier = Modifier.fillMaxSize(),
                update = { wv ->
                    // 仅 fallback 路径拿到内联 HTML 时加载；URL 路径不在 update 里重载
                    if (useInline && html != null) {
                        // The base URL lets relative links and images in the fetched content
                        // resolve against the legal site; the history URL is null.
                        wv.loadDataWithBaseURL(
                            BuildConfig.LEGAL_BASE_URL,
                            html,
                            "text/html",
                            "UTF-8",
                            null,
                        )
                    }
                },
            )
        }
    }

    // Keyed on Unit, so this runs once on entry and its dispose block runs only when the page
    // leaves composition.
    DisposableEffect(Unit) {
        onDispose {
            webView?.destroy()
            // Cleared so the back handler cannot call into a destroyed view.
            webView = null
        }
    }
}

/// 把后端返回的 HTML 包进主题模板，按 type 渲染标题。
private fun wrapLegalHtml(type: String, raw: String, version: String): String {
    // Fixed brand text shown in the hero badge above the title.
    val brand = "圈记账"
    // Mirrors the page's own title mapping; any type other than the two known ones gets the
    // generic title.
    val title = when (type) {
        "privacy" -> "隐私政策"
        "agreement" -> "用户服务协议"
        else -> "法律协议"
    }
    // 转义 title 和 version
    val safeTitle = title.replace("<", "&lt;").replace(">", "&gt;")
    // Only angle brackets are escaped, e.g. version "1.0<b>" becomes "1.0&lt;b&gt;"; other
    // characters pass through unchanged.
    val safeVer = version.replace("<", "&lt;").replace(">", "&gt;")

    // Every "<article>" and "</article>" is removed from raw so the content cannot close or nest
    // the wrapper article, e.g. "<article><p>A</p></article>" becomes "<p>A</p>". trimIndent drops
    // the empty first line; since most lines start at column zero, no indentation is removed.
    return """
<!doctype html><html lang="zh-CN"><head><meta charset="utf-8">
<meta name="viewport" content="width=device-width,initial-scale=1,maximum-scale=5">
<meta name="theme-color" content="#0f766e">
<style>:root{
  --ld-primary:#0f766e;
  --ld-primary-soft:#ccfbf1;
  --ld-text:#0f172a;
  --ld-text-soft:#475569;
  --ld-border:#e2e8f0;
  --ld-bg:#f8fafc;
  --ld-card:#ffffff;
}
*{box-sizing:border-box}
html,body{margin:0;padding:0}
body{
  font-family:-apple-system,BlinkMacSystemFont,"PingFang SC","Helvetica Neue","Microsoft YaHei",sans-serif;
  color:var(--ld-text);background:var(--ld-bg);
  -webkit-text-size-adjust:100%;line-height:1.85;font-size:15px;
}
.ld-page{max-width:760px;margin:0 auto;padding:0 18px 80px}
.ld-hero{
  margin:0 -18px 28px;padding:48px 24px 40px;
  background:radial-gradient(ellipse at top left,rgba(15,118,110,.18),transparent 60%),
             radial-gradient(ellipse at bottom right,rgba(249,115,22,.15),transparent 55%),
             linear-gradient(180deg,#ffffff 0%,#f1f5f9 100%);
  border-bottom:1px solid var(--ld-border);
}
.ld-hero-inner{max-width:680px;margin:0 auto}
.ld-brand{display:inline-block;font-size:12px;letter-spacing:.18em;
  color:var(--ld-primary);background:var(--ld-primary-soft);
  padding:4px 12px;border-radius:999px;font-weight:600;
  text-transform:uppercase;margin-bottom:14px;}
.ld-hero-title{font-size:30px;line-height:1.3;margin:0 0 18px;font-weight:700;letter-spacing:-.01em}
.ld-pill{display:inline-flex;align-items:center;background:var(--ld-card);
  color:var(--ld-primary);font-size:12px;font-weight:500;
  padding:5px 12px;border-radius:999px;border:1px solid var(--ld-border);}
.ld-content{background:var(--ld-card);border-radius:18px;padding:36px 28px;
  box-shadow:0 10px 40px -10px rgba(15,23,42,.15);border:1px solid var(--ld-border);}
.ld-content h1{font-size:24px;padding-bottom:.3em;border-bottom:2px solid var(--ld-primary-soft)}
.ld-content h2{font-size:20px;position:relative;padding-left:14px}
.ld-content h2::before{content:"";position:absolute;left:0;top:8px;bottom:8px;
  width:4px;border-radius:2px;background:var(--ld-primary);}
.ld-content h3{font-size:17px;color:var(--ld-text-soft)}
.ld-content a{color:var(--ld-primary);text-decoration:none;
  border-bottom:1.5px solid var(--ld-primary-soft);}
.ld-content blockquote{margin:1.4em 0;padding:14px 18px;
  background:linear-gradient(180deg,#f0fdfa,#ecfeff);
  border-left:4px solid var(--ld-primary);border-radius:0 10px 10px 0;
  color:var(--ld-text-soft);}
.ld-content code{background:#f1f5f9;color:#be185d;padding:1px 8px;border-radius:5px;font-size:.92em}
.ld-content pre{background:#0f172a;color:#e2e8f0;padding:18px 20px;
  border-radius:10px;overflow-x:auto;line-height:1.65;font-size:13px;}
.ld-content pre code{background:transparent;color:inherit;padding:0;font-size:1em}
.ld-content img{max-width:100%;border-radius:8px}
.ld-content li::marker{color:var(--ld-primary)}
@media (max-width:540px){
  .ld-hero{padding:36px 20px 32px;margin:0 -14px 22px}
  .ld-hero-title{font-size:24px}
  .ld-content{padding:24px 18px;border-radius:14px}
}</style></head>
<body><main class="ld-page"><header class="ld-hero"><div class="ld-hero-inner">
<span class="ld-brand">$brand</span>
<h1 class="ld-hero-title">$safeTitle</h1>
<span class="ld-pill">版本 $safeVer</span>
</div></header><article class="ld-content">${raw.replace("</article>","").replace("<article>","")}</article></main></body></html>""".trimIndent()
}
