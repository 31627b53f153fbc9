/*
 * The 我的 tab shows a header with the user's avatar, name, masked phone and server figures, then
 * menu sections that open sub-pages in place of the list. One route state picks the page. The
 * stored user JSON and phone arrive from container.userFlow, the token flow decides login, and
 * fetchMine supplies the figures. ProfilePage and the avatar upload write back through the same
 * states and through saveUserJson, so the header reflects edits once those states change.
 */
package com.talnozo.circleaccount.ui.mine

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talnozo.circleaccount.BuildConfig
import com.talnozo.circleaccount.CircleApp
import com.talnozo.circleaccount.R
import com.talnozo.circleaccount.data.local.AppContainer
import com.talnozo.circleaccount.data.remote.UserDto
import com.talnozo.circleaccount.data.repository.AccountRepository
import com.talnozo.circleaccount.ui.bills.formatAmount
import com.talnozo.circleaccount.ui.common.AppCard
import com.talnozo.circleaccount.ui.common.MaterialIcon
import com.talnozo.circleaccount.ui.common.NavHeader
import com.talnozo.circleaccount.ui.debug.DebugPushPage
import com.talnozo.circleaccount.ui.pages.AccountManagePage
import com.talnozo.circleaccount.ui.pages.CategoryManagePage
import com.talnozo.circleaccount.ui.pages.CurrencyConvertPage
import com.talnozo.circleaccount.ui.pages.DebtPage
import com.talnozo.circleaccount.ui.pages.FeedbackPage
import com.talnozo.circleaccount.ui.pages.HelpCenterPage
import com.talnozo.circleaccount.ui.pages.LegalDocPage
import com.talnozo.circleaccount.ui.pages.LoginPage
import com.talnozo.circleaccount.ui.pages.MortgageCalcPage
import com.talnozo.circleaccount.ui.pages.RecurringPage
import com.talnozo.circleaccount.ui.pages.ReimbursementPage
import com.talnozo.circleaccount.ui.pages.ReminderPage
import com.talnozo.circleaccount.ui.pages.TaxCalcPage
import com.talnozo.circleaccount.ui.theme.AppColors
import com.talnozo.circleaccount.ui.theme.Palette
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import java.net.URL

/**
 * ignoreUnknownKeys lets stored user JSON with extra fields still decode into UserDto.
 */
private val userJsonFormat = Json { ignoreUnknownKeys = true }

/** 我的: the user header (or a login prompt), figures from the server and a menu of every page. */
@Composable
fun MineScreen(onOpenSearch: (Boolean) -> Unit) {
    val context = LocalContext.current
    val container = remember(context) { (context.applicationContext as CircleApp).container }
    val scope = rememberCoroutineScope()
    val route = remember { mutableStateOf(MineRoute.List) }
    val userInfoJson = remember { mutableStateOf<String?>(null) }
    val phone = remember { mutableStateOf<String?>(null) }
    val avatarUrl = remember { mutableStateOf("") }
    // Starts at null, so the first frame treats the user as logged out until the flow emits; a
    // blank token also counts as logged out.
    val token by container.tokenFlow.collectAsState(initial = null)
    val loggedIn = !token.isNullOrBlank()
    val darkMode by container.darkModeFlow.collectAsState(initial = false)
    // Decoded again only when the JSON text changes; null or undecodable text gives a null user.
    val user = remember(userInfoJson.value) {
        userInfoJson.value?.let { runCatching { userJsonFormat.decodeFromString(UserDto.serializer(), it) }.getOrNull() }
    }

    // Collects for as long as the screen stays composed, handing each stored value to
    // UserInfoPhoneCollector along with the scope and the userInfoJson and phone states.
    LaunchedEffect(container) { container.userFlow.collect(UserInfoPhoneCollector(scope, userInfoJson, phone)) }
    // Mirrors the decoded avatar into avatarUrl whenever it changes, and a missing avatar gives an
    // empty string. ProfilePage hands the same state to the upload path.
    LaunchedEffect(user?.avatar) { avatarUrl.value = user?.avatar.orEmpty() }
    // Registered before the early return, so a system back press from any sub-page returns to the
    // list.
    BackHandler(enabled = route.value != MineRoute.List) { route.value = MineRoute.List }

    // 子页面在"我的"内打开；返回后列表与头部数据重新加载。
    if (route.value != MineRoute.List) {
        val back = { route.value = MineRoute.List }
        // Every sub-page receives back, which resets route to List. Privacy and Terms share
        // LegalDocPage with different type strings.
        when (route.value) {
            MineRoute.Login -> LoginPage(onClose = back)
            MineRoute.AccountManage -> AccountManagePage(onBack = back)
            MineRoute.CategoryManage -> CategoryManagePage(onBack = back)
            MineRoute.Recurring -> RecurringPage(onBack = back)
            MineRoute.Reimbursement -> ReimbursementPage(onBack = back)
            MineRoute.Debt -> DebtPage(onBack = back)
            MineRoute.Reminder -> ReminderPage(onBack = back)
            MineRoute.MortgageCalc -> MortgageCalcPage(onBack = back)
            MineRoute.TaxCalc -> TaxCalcPage(onBack = back)
            MineRoute.CurrencyConvert -> CurrencyConvertPage(onBack = back)
            MineRoute.HelpCenter -> HelpCenterPage(onBack = back)
            MineRoute.Feedback -> FeedbackPage(onBack = back)
            MineRoute.About -> AboutPage(onBack = back)
            MineRoute.Privacy -> LegalDocPage(type = "privacy", onBack = back)
            MineRoute.Terms -> LegalDocPage(type = "agreement", onBack = back)
            // The switch calls applyDarkMode in the screen's scope. Its checked state comes from
            // darkModeFlow, so it moves only once the stored value changes.
            MineRoute.DarkMode -> DarkModePage(darkMode, { v -> scope.launch { applyDarkMode(container, v) } }, back)
            // Receives the states themselves rather than their values, so it can change the
            // avatar, the stored user JSON and the route.
            MineRoute.Profile -> ProfilePage(container, scope, user, phone.value, avatarUrl, userInfoJson, route)
            MineRoute.List -> Unit
        }
        return
    }

    val mine = remember { mutableStateOf<AccountRepository.Mine?>(null) }
    LaunchedEffect(loggedIn) {
        // Fetched on each change of login state. On failure, or when logged out, the value is null
        // and the figure row below is hidden.
        mine.value = if (loggedIn) runCatching { AccountRepository(container.api).fetchMine() }.getOrNull() else null
    }
    val open = { r: MineRoute -> route.value = r }

    Column(
        Modifier
            .fillMaxSize()
            .background(Palette.bgPrimary)
            .verticalScroll(rememberScrollState())
            .padding(bottom = 24.dp),
    ) {
        Row(
            Modifier.fillMaxWidth().padding(start = 16.dp, top = 24.dp, end = 4.dp, bottom = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text("我的", Modifier.weight(1f), color = Palette.textPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            IconButton(onClick = { onOpenSearch(true) }) {
                Icon(Icons.Filled.Search, contentDescription = "搜索", tint = Palette.textSecondary)
            }
        }
        // Tapping the header opens Profile when logged in and Login otherwise.
        Column(
            Modifier
                .padding(horizontal = 16.dp)
                .fillMaxWidth()
                .clip(RoundedCornerShape(20.dp))
                .background(Brush.linearGradient(listOf(AppColors.primaryDark, AppColors.primaryDarker)))
                .clickable { open(if (loggedIn) MineRoute.Profile else MineRoute.Login) }
                .padding(20.dp),
        ) {
            // The decoded stored user's nickname wins; if it is null, the server's nickname is
            // used, and when logged out the name is empty. An empty stored nickname is not null,
            // so it is used as is.
            val name = if (loggedIn) user?.nickname ?: mine.value?.user?.nickname.orEmpty() else ""
            Row(verticalAlignment = Alignment.CenterVertically) {
                // When logged out, the blank URL and empty name make Avatar show the person icon.
                Avatar(if (loggedIn) avatarUrl.value else "", name, 56.dp)
                Spacer(Modifier.width(14.dp))
                Column(Modifier.weight(1f)) {
                    Text(if (loggedIn) name else "点击登录", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.height(4.dp))
                    Text(
                        if (loggedIn) maskPhone(phone.value) else "登录后同步你的账单",
                        color = Color.White.copy(0.8f),
                        fontSize = 13.sp,
                    )
                }
                Icon(Icons.Filled.ChevronRight, contentDescription = null, tint = Color.White)
            }
            // Shown only when the user is logged in and fetchMine succeeded.
            mine.value?.takeIf { loggedIn }?.let { m ->
                Spacer(Modifier.height(18.dp))
                Row {
                    // Total asset gets weight 1.4 against 1 for each of the others, which is about
                    // 32% of the row (1.4 of 4.4).
                    HeaderFigure("总资产", formatAmount(m.totalAsset), Modifier.weight(1.4f))
                    HeaderFigure("记账天数", m.daysCount.toString(), Modifier.weight(1f))
                    HeaderFigure("记账笔数", m.booksCount.toString(), Modifier.weight(1f))
                    HeaderFigure("预算使用", m.budgetRate, Modifier.weight(1f))
                }
            }
        }
        Spacer(Modifier.height(10.dp))
        // Each MenuRow carries an icon key, a title, an optional badge and the click action; the
        // three sections become three cards.
        MenuSection(
            listOf(
                MenuRow("wallet", "我的账户", null) { open(MineRoute.AccountManage) },
                MenuRow("palette", "分类管理", null) { open(MineRoute.CategoryManage) },
                MenuRow("add_circle", "周期记账", null) { open(MineRoute.Recurring) },
                MenuRow("payments", "应报销", null) { open(MineRoute.Reimbursement) },
                MenuRow("credit_card", "借入借出", null) { open(MineRoute.Debt) },
                MenuRow("notifications", "记账提醒", null) { open(MineRoute.Reminder) },
            ),
        )
        MenuSection(
            listOf(
                MenuRow("swap_horiz", "汇率换算", null) { open(MineRoute.CurrencyConvert) },
                MenuRow("home", "房贷计算器", null) { open(MineRoute.MortgageCalc) },
                MenuRow("work", "个税计算器", null) { open(MineRoute.TaxCalc) },
            ),
        )
        MenuSection(
            listOf(
                MenuRow("brightness_4", "深色模式", if (darkMode) "已开启" else "已关闭") { open(MineRoute.DarkMode) },
                MenuRow("question_answer", "帮助中心", null) { open(MineRoute.HelpCenter) },
                MenuRow("ios_share", "意见反馈", null) { open(MineRoute.Feedback) },
                MenuRow("settings", "隐私政策", null) { open(MineRoute.Privacy) },
                MenuRow("pie_chart", "用户服务协议", null) { open(MineRoute.Terms) },
                MenuRow("info", "关于圈记账", "v${BuildConfig.VERSION_NAME}") { open(MineRoute.About) },
            ),
        )
    }
}

/**
 * Value above label; maxLines = 1 keeps long values, such as a large total, to one line.
 */
@Composable
private fun HeaderFigure(label: String, value: String, modifier: Modifier) {
    Column(modifier) {
        Text(value, color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, maxLines = 1)
        Text(label, color = Color.White.copy(0.75f), fontSize = 11.sp)
    }
}

/**
 * Null reads as not bound. Only an exactly 11-character value is masked, with characters 3 to 6
 * replaced, so 12345678901 becomes 123****8901; any other length is shown in full.
 */
private fun maskPhone(p: String?): String =
    if (p == null) "未绑定手机号" else if (p.length == 11) p.replaceRange(3, 7, "****") else p

@Composable
private fun MenuSection(rows: List<MenuRow>) {
    // Zero inner padding lets each row's own padding set the spacing and lets rows and dividers
    // reach the card edges.
    AppCard(Modifier.padding(horizontal = 16.dp, vertical = 6.dp).fillMaxWidth(), 0.dp) {
        rows.forEachIndexed { i, r ->
            Row(
                Modifier.fillMaxWidth().clickable(onClick = r.onClick).padding(horizontal = 16.dp, vertical = 14.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(MaterialIcon(r.icon), contentDescription = null, tint = AppColors.primary, modifier = Modifier.size(22.dp))
                Spacer(Modifier.width(12.dp))
                Text(r.title, Modifier.weight(1f), color = Palette.textPrimary, fontSize = 15.sp)
                r.badge?.let { Text(it, color = Palette.textMuted, fontSize = 13.sp) }
                Icon(Icons.Filled.ChevronRight, contentDescription = null, tint = Palette.textMuted)
            }
            // There is no divider after the last row. The 50dp start inset equals 16dp of row
            // padding plus the 22dp icon plus the 12dp spacer, so the line begins under the title
            // text.
            if (i < rows.lastIndex) HorizontalDivider(Modifier.padding(start = 50.dp), color = Palette.divider)
        }
    }
}

/** The picture at url, or the name's first letter (a person icon without a name) until it loads. */
@Composable
private fun Avatar(url: String, name: String, size: Dp) {
    // produceState keeps its value across key changes, so when url changes, the previous picture
    // stays shown until the new load finishes.
    val bitmap by produceState<ImageBitmap?>(null, url) {
        // A blank URL gives null. Otherwise the stream is read off the main thread, and any
        // failure, or data that does not decode, also gives null.
        value = if (url.isBlank()) null else withContext(Dispatchers.IO) {
            runCatching { URL(url).openStream().use { BitmapFactory.decodeStream(it) }?.asImageBitmap() }.getOrNull()
        }
    }
    Box(
        Modifier.size(size).clip(CircleShape).background(Color.White.copy(0.25f)),
        contentAlignment = Alignment.Center,
    ) {
        val b = bitmap
        when {
            b != null -> Image(b, contentDescription = "头像", modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
            // The letter scales with the avatar: 56dp gives 22.4sp and 40dp gives 16sp.
            name.isNotBlank() -> Text(name.take(1), color = Color.White, fontSize = (size.value * 0.4f).sp, fontWeight = FontWeight.Bold)
            else -> Icon(Icons.Filled.Person, contentDescription = null, tint = Color.White)
        }
    }
}

/**
 * Profile sub-page with avatar, nickname and phone rows, logout and account deletion, plus the
 * nickname and delete dialogs. Edits go out through coroutines in the screen's scope and come back
 * through avatarUrl, userInfoJson and route.
 */
@Composable
private fun ProfilePage(
    container: AppContainer,
    scope: CoroutineScope,
    user: UserDto?,
    phone: String?,
    avatarUrl: MutableState<String>,
    userInfoJson: MutableState<String?>,
    route: MutableState<MineRoute>,
) {
    val context = LocalContext.current
    var editing by remember { mutableStateOf(false) }
    var nameInput by remember { mutableStateOf("") }
    var uploading by remember { mutableStateOf(false) }
    var confirmDelete by remember { mutableStateOf(false) }
    // Held as state objects, not delegated vars, so deleteAccountRequest can be handed them and
    // update them.
    val submitting = remember { mutableStateOf(false) }
    val deleteError = remember { mutableStateOf("") }
    // A cancelled pick returns null and changes nothing. Otherwise uploading is set before the
    // coroutine starts, and the onFinish lambda given to the upload clears it.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) {
            uploading = true
            scope.launch { uploadAvatarFrom(container, context, uri, avatarUrl, userInfoJson) { uploading = false } }
        }
    }
    // Empty when there is no decoded user; also used as the starting text for the edit dialog.
    val nickname = user?.nickname.orEmpty()

    Column(Modifier.fillMaxSize().background(Palette.bgPrimary).verticalScroll(rememberScrollState())) {
        // Back here sets route to List directly, the same as MineScreen's back.
        NavHeader("个人资料") { route.value = MineRoute.List }
        AppCard(Modifier.padding(16.dp).fillMaxWidth(), 0.dp) {
            // Taps are ignored while an upload is running, and the row shows a progress text in
            // place of the avatar.
            ProfileRow("头像", { if (!uploading) picker.launch("image/*") }) {
                if (uploading) Text("上传中...", color = Palette.textMuted, fontSize = 14.sp)
                else Avatar(avatarUrl.value, nickname, 40.dp)
            }
            HorizontalDivider(color = Palette.divider)
            // The dialog opens pre-filled with the current nickname.
            ProfileRow("昵称", { nameInput = nickname; editing = true }) {
                Text(nickname, color = Palette.textSecondary, fontSize = 15.sp)
            }
            HorizontalDivider(color = Palette.divider)
            // A null onClick makes the phone row static, with no chevron.
            ProfileRow("手机号", null) { Text(maskPhone(phone), color = Palette.textSecondary, fontSize = 15.sp) }
        }
        AppCard(Modifier.padding(horizontal = 16.dp).fillMaxWidth(), 0.dp) {
            ProfileRow("退出登录", { scope.launch { logoutAndReturnToList(container, userInfoJson, route) } }) {}
            HorizontalDivider(color = Palette.divider)
            // Disabled while a delete request is in flight; tapping only opens the confirmation
            // dialog.
            Row(
                Modifier.fillMaxWidth().clickable(enabled = !submitting.value) { confirmDelete = true }.padding(16.dp),
                horizontalArrangement = Arrangement.Center,
            ) { deleteAccountLabel() }
        }
        // Shown only while deleteError holds text; confirming deletion again clears it first.
        if (deleteError.value.isNotBlank()) {
            Text(deleteError.value, Modifier.padding(16.dp), color = AppColors.accentRed, fontSize = 13.sp)
        }
    }

    // Input is cut to 20 characters on every change, so pasting 25 keeps the first 20. Save stays
    // disabled while the text is blank.
    if (editing) {
        AlertDialog(
            onDismissRequest = { editing = false },
            title = editNicknameLabel,
            text = { OutlinedTextField(nameInput, { nameInput = it.take(20) }, Modifier.fillMaxWidth(), singleLine = true) },
            confirmButton = {
                TextButton(
                    onClick = {
                        editing = false
                        scope.launch {
                            // The value is trimmed, and the enabled check means it is never empty:
                            // " ab " is sent as ab.
                            updateNickname(container, nameInput.trim(), userInfoJson)
                            // Runs after updateNickname in the same coroutine, so it saves
                            // userInfoJson as it stands once that call returns.
                            userInfoJson.value?.let { saveUserJson(container, it) }
                        }
                    },
                    enabled = nameInput.isNotBlank(),
                    content = saveLabel,
                )
            },
            dismissButton = { TextButton(onClick = { editing = false }, content = cancelLabel) },
        )
    }
    if (confirmDelete) {
        AlertDialog(
            onDismissRequest = { confirmDelete = false },
            title = deleteAccountLabel,
            text = { Text("注销后账号进入 48 小时宽限期,期内重新登录可撤销;期满后账号及全部数据将被删除。") },
            confirmButton = {
                TextButton(
                    onClick = {
                        confirmDelete = false
                        submitting.value = true
                        deleteError.value = ""
                        scope.launch {
                            // Receives the submitting and deleteError states to update. Its
                            // onSuccess starts the logout in a new coroutine of the same scope.
                            deleteAccountRequest(container, context, onSuccess = {
                                // The server has ended the session; this clears it on the device.
                                scope.launch { logoutAndReturnToList(container, userInfoJson, route) }
                            }, submitting, deleteError)
                        }
                    },
                    content = confirmLabel,
                )
            },
            dismissButton = { TextButton(onClick = { confirmDelete = false }, content = cancelDialogLabel) },
        )
    }
}

/**
 * A label on the left and the value slot on the right. Only a non-null onClick makes the row
 * clickable and adds a chevron.
 */
@Composable
private fun ProfileRow(label: String, onClick: (() -> Unit)?, value: @Composable () -> Unit) {
    Row(
        Modifier
            .fillMaxWidth()
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, Modifier.weight(1f), color = Palette.textPrimary, fontSize = 15.sp)
        value()
        if (onClick != null) Icon(Icons.Filled.ChevronRight, contentDescription = null, tint = Palette.textMuted)
    }
}

/** Uploads the picked image, saves the returned URL as the avatar and keeps it in the stored user. */
private suspend fun uploadAvatarFrom(
    container: AppContainer,
    context: Context,
    uri: Uri,
    avatarUrl: MutableState<String>,
    userInfoJson: MutableState<String?>,
    onFinish: () -> Unit,
) {
    // Set only through the setter handed to finishAvatarUpload; if it stays null, the code after
    // the try stops.
    var newUrl: String? = null
    try {
        // Falls back to image/jpeg when the resolver does not know the type.
        val mime = context.contentResolver.getType(uri) ?: "image/jpeg"
        val bytes = withContext(Dispatchers.IO) {
            // The whole image is read into memory off the main thread. A null stream fails
            // requireNotNull and lands in the catch below.
            context.contentResolver.openInputStream(uri).use { requireNotNull(it) { "无法读取图片" }.readBytes() }
        }
        // Sent as form field file, with the file name taken from the MIME subtype: image/png gives
        // avatar.png.
        val part = MultipartBody.Part.createFormData(
            "file", "avatar." + mime.substringAfter('/'), bytes.toRequestBody(mime.toMediaType()),
        )
        finishAvatarUpload(onFinish, container.api.uploadAvatar(part), { newUrl = it }, context)
    } catch (e: Exception) {
        // Any exception, whether from reading or from uploading, goes to reportAvatarUploadError
        // along with onFinish.
        reportAvatarUploadError(onFinish, context, e)
    }
    val url = newUrl ?: return
    // updateAvatar receives the avatarUrl state, and the stored JSON below is patched from that
    // state's value after the call.
    updateAvatar(container, url, avatarUrl)
    // Runs only when user JSON is already held. Text that is not a JSON object ends the function
    // without saving.
    userInfoJson.value?.let { json ->
        val obj = runCatching { Json.parseToJsonElement(json).jsonObject }.getOrNull() ?: return
        // Map plus replaces an existing avatar key or adds one, so {"avatar":"a","nickname":"n"}
        // keeps the nickname and gets the new avatar.
        saveUserJson(container, JsonObject(obj + ("avatar" to JsonPrimitive(avatarUrl.value))).toString())
    }
}

/**
 * The switch has no state of its own: it shows darkMode and reports taps through onChange, so it
 * flips only when the caller passes a new value.
 */
@Composable
private fun DarkModePage(darkMode: Boolean, onChange: (Boolean) -> Unit, onBack: () -> Unit) {
    Column(Modifier.fillMaxSize().background(Palette.bgPrimary)) {
        NavHeader("深色模式", onBack)
        AppCard(Modifier.padding(16.dp).fillMaxWidth()) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text("深色模式", color = Palette.textPrimary, fontSize = 15.sp)
                    Text("开启后全部页面使用深色配色", color = Palette.textMuted, fontSize = 12.sp)
                }
                Switch(
                    checked = darkMode,
                    onCheckedChange = onChange,
                    colors = SwitchDefaults.colors(checkedTrackColor = AppColors.primary),
                )
            }
        }
    }
}

/**
 * About sub-page with the logo and version, plus links to the two legal documents and the push
 * diagnosis; sub holds which of these is open.
 */
@Composable
private fun AboutPage(onBack: () -> Unit) {
    var sub by remember { mutableStateOf<String?>(null) }
    // Composed after MineScreen's handler, so while sub is set this one takes back presses. The
    // first back press closes the document, and a second leaves About.
    BackHandler(enabled = sub != null) { sub = null }
    // "push" opens DebugPushPage; any other value is passed on as the LegalDocPage type, which
    // here is agreement or privacy.
    sub?.let { s ->
        if (s == "push") DebugPushPage(onBack = { sub = null }) else LegalDocPage(type = s, onBack = { sub = null })
        return
    }
    Column(Modifier.fillMaxSize().background(Palette.bgPrimary).verticalScroll(rememberScrollState())) {
        NavHeader("关于", onBack)
        Column(Modifier.fillMaxWidth().padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Image(
                painterResource(R.drawable.ic_logo),
                contentDescription = "app logo",
                modifier = Modifier.size(72.dp).clip(RoundedCornerShape(16.dp)),
            )
            Spacer(Modifier.height(12.dp))
            Text("圈记账", color = Palette.textPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(4.dp))
            // Shows both the version name and the numeric version code from BuildConfig.
            Text("版本 ${BuildConfig.VERSION_NAME} (${BuildConfig.VERSION_CODE})", color = Palette.textMuted, fontSize = 13.sp)
        }
        MenuSection(
            listOf(
                MenuRow("pie_chart", "用户服务协议", null) { sub = "agreement" },
                MenuRow("settings", "隐私政策", null) { sub = "privacy" },
                MenuRow("notifications", "推送诊断", null) { sub = "push" },
            ),
        )
    }
}
