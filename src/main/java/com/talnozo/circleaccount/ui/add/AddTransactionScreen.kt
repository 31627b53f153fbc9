package com.talnozo.circleaccount.ui.add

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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talnozo.circleaccount.CircleApp
import com.talnozo.circleaccount.data.model.Category
import com.talnozo.circleaccount.data.model.CategoryDefaults
import com.talnozo.circleaccount.data.model.TxType
import com.talnozo.circleaccount.data.remote.AccountDto
import com.talnozo.circleaccount.data.repository.AccountRepository
import com.talnozo.circleaccount.ui.common.AppCard
import com.talnozo.circleaccount.ui.common.NAV_HEADER_HEIGHT
import com.talnozo.circleaccount.ui.common.NavHeader
import com.talnozo.circleaccount.ui.theme.AppColors
import com.talnozo.circleaccount.ui.theme.Palette
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch

@Composable
fun AddTransactionScreen(
    onBack: () -> Unit,
    onSaved: () -> Unit = {},
    editingId: Int = 0,
) {
    val context = LocalContext.current
    // The application context must be a CircleApp or this cast throws. The container is looked up
    // again only if the context changes.
    val container = remember(context) { (context.applicationContext as CircleApp).container }
    // The repository is rebuilt only when the container changes, not on every recomposition.
    val repository = remember(container) { AccountRepository(container.api) }
    val scope = rememberCoroutineScope()

    // 状态 | State
    var type by remember { mutableStateOf(TxType.EXPENSE) }
    var amount by remember { mutableStateOf("") }
    var selectedCategory by remember { mutableStateOf(CategoryDefaults.expense.first()) }
    // A new record defaults to the current time in milliseconds.
    var date by remember { mutableStateOf(System.currentTimeMillis()) }
    var note by remember { mutableStateOf("") }
    var saving by remember { mutableStateOf(false) }
    var categoriesLoaded by remember { mutableStateOf(false) }
    var saveError by remember { mutableStateOf<String?>(null) }
    var categories by remember { mutableStateOf<List<com.talnozo.circleaccount.data.model.Category>>(emptyList()) }
    var accounts by remember { mutableStateOf<List<AccountDto>>(emptyList()) }
    var selectedAccountId by remember { mutableStateOf(0) }
    var selectedAccountName by remember { mutableStateOf("") }
    var showAccountPicker by remember { mutableStateOf(false) }
    var selectedToAccountId by remember { mutableStateOf(0) }
    var selectedToAccountName by remember { mutableStateOf("") }
    var showToAccountPicker by remember { mutableStateOf(false) }

    var showDatePicker by remember { mutableStateOf(false) }

    // 编辑模式: 加载现有交易数据 | Edit mode: load existing transaction data
    LaunchedEffect(editingId) {
        // An id of 0 (the default) means a new record, so nothing is fetched and the defaults
        // below stay.
        if (editingId > 0) {
            try {
                val resp = container.api.getTransaction(editingId)
                resp.data?.let { tx ->
                    type = when (tx.type) {
                        "income" -> TxType.INCOME
                        "transfer" -> TxType.TRANSFER
                        else -> TxType.EXPENSE
                    }
                    amount = tx.amount.toString()
                    note = tx.note
                    // The server sends the date in seconds and the form keeps milliseconds, so
                    // 86_400 becomes 86_400_000.
                    date = tx.date * 1000L
                    // An id of 0 means no account, the same as the picker's default, so the
                    // current selection is only replaced by a real account.
                    if (tx.accountId > 0) {
                        selectedAccountId = tx.accountId
                        // The account name may be null and falls back to an empty label.
                        selectedAccountName = tx.accountName ?: ""
                    }
                    if (tx.toAccountId > 0) {
                        selectedToAccountId = tx.toAccountId
                        selectedToAccountName = tx.toAccountName
                    }
                }
            } catch (_: Throwable) {}
        }
    }

    // 按当前类型拉取分类 | Load categories by type
    LaunchedEffect(type) {
        // This is cleared before the fetch so that canSave stays false while the list for the new
        // type is loading.
        categoriesLoaded = false
        try {
            val remote = repository.fetchCategories(type)
            if (remote.isNotEmpty()) {
                categories = remote
                // The current category is kept if its id is in the new list; otherwise the first
                // remote category is chosen. Until the first load it holds the first local
                // default.
                if (remote.none { it.id == selectedCategory.id }) {
                    selectedCategory = remote.first()
                }
                categoriesLoaded = true
                saveError = null
            } else {
                // An empty reply counts as a failure. Clearing the list makes the grid show the
                // reload button instead of the previous type's categories.
                categories = emptyList()
                saveError = "分类加载失败:服务端返回空列表"
            }
        } catch (t: Throwable) {
            categories = emptyList()
            // The message falls back to the exception's class name and then to a fixed text, so
            // the line is never blank.
            saveError = "分类加载失败:${t.message ?: t::class.simpleName ?: "未知错误"}"
        }
    }

    // 加载账户列表 | Load account list
    LaunchedEffect(Unit) {
        try {
            val list = container.api.listAccounts().data ?: emptyList()
            accounts = list
            // This only fills in the first account when none is chosen yet. If the edit load above
            // finishes first, its account is kept; if it finishes later, it overwrites this
            // default.
            if (selectedAccountId == 0 && list.isNotEmpty()) {
                selectedAccountId = list.first().id
                selectedAccountName = list.first().name
            }
        } catch (_: Throwable) {}
    }

    Box(modifier = Modifier.fillMaxSize().background(Palette.bgPrimary)) {
        Column(modifier = Modifier.fillMaxSize()) {
            // This reserves the header's height, because the header is drawn over the content
            // rather than above it.
            Spacer(Modifier.height(NAV_HEADER_HEIGHT))

            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Palette.bgPrimary)
                    .verticalScroll(rememberScrollState())
                    .padding(bottom = 24.dp),
            ) {
                Box(
                    modifier = Modifier
                        .padding(16.dp),
                ) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(10.dp))
                            .background(Palette.bgSecondary),
                    ) {
                        Row(
                            modifier = Modifier
                                .padding(4.dp),
                        ) {
                            // Only expense and income can be picked here; the transfer type is
                            // only reached through an edit load.
                            listOf(
                                "支出" to TxType.EXPENSE,
                                "收入" to TxType.INCOME,
                            ).forEach { (label, value) ->
                                val selected = type == value
                                Box(
                                    modifier = Modifier
                                        .weight(1f)
                                        .clip(RoundedCornerShape(8.dp))
                                        .background(if (selected) Palette.bgCard else Color.Transparent)
                                        .clickable { type = value }
                                        .padding(vertical = 8.dp),
                                    contentAlignment = Alignment.Center,
                                ) {
                                    Text(
                                        label,
                                        color = if (selected) AppColors.primary else Palette.textSecondary,
                                        fontSize = 13.sp,
                                        fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Medium,
                                    )
                                }
                            }
                        }
                    }
                }

                Spacer(Modifier.height(16.dp))

                AppCard(
                    Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                    0.dp,
                ) {
                    OutlinedTextField(
                        value = amount,
                        onValueChange = { amount = it },
                        modifier = Modifier.fillMaxWidth(),
                    )
                }

                Spacer(Modifier.height(20.dp))
                Text(
                    "选择分类",
                    color = Palette.textPrimary,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(start = 16.dp),
                )
                Spacer(Modifier.height(12.dp))

                // 固定 4 列 | Fixed 4-column layout
                Column(modifier = Modifier.padding(horizontal = 16.dp)) {
                    // An empty list covers both a fetch still in flight and a failed one, so this
                    // block always offers a reload.
                    if (categories.isEmpty()) {
                        Box(
                            modifier = Modifier.fillMaxWidth().padding(vertical = 24.dp),
                            contentAlignment = Alignment.Center,
                        ) {
                            Column(
                                horizontalAlignment = Alignment.CenterHorizontally,
                            ) {
                                Text(
                                    "分类加载中…",
                                    color = Palette.textMuted,
                                    fontSize = 14.sp,
                                )
                                Spacer(Modifier.height(12.dp))
                                Box(
                                    modifier = Modifier
                                        .clip(RoundedCornerShape(999.dp))
                                        .background(AppColors.primary)
                                        .clickable {
                                            // 重新拉取当前类型的分类 | Reload categories for the current type
                                            scope.launch {
                                                categoriesLoaded = false
                                                try {
                                                    val remote = repository.fetchCategories(type)
                                                    if (remote.isNotEmpty()) {
                                                        categories = remote
                                                        if (remote.none { it.id == selectedCategory.id }) {
                                                            selectedCategory = remote.first()
                                                        }
                                                        categoriesLoaded = true
                                                        saveError = null
                                                    } else {
                                                        categories = emptyList()
                                                        saveError = "分类加载失败:服务端返回空列表"
                                                    }
                                                } catch (t: Throwable) {
                                                    categories = emptyList()
                                                    saveError = "分类加载失败:${t.message ?: t::class.simpleName ?: "未知错误"}"
                                                }
                                            }
                                        }
                                        .padding(horizontal = 20.dp, vertical = 8.dp),
                                ) {
                                    Text("重新加载", color = Color.White, fontSize = 13.sp)
                                }
                            }
                        }
                    } else {
                        // The list is shown in rows of four. For example, 10 categories give rows
                        // of 4, 4 and 2.
                        categories.chunked(4).forEach { rowItems ->
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                            ) {
                                rowItems.forEach { category ->
                                    val selected = category.id == selectedCategory.id
                                    CategoryGridItem(
                                        category = category,
                                        selected = selected,
                                        onClick = { selectedCategory = category },
                                        modifier = Modifier.weight(1f),
                                    )
                                }
                                // The spacers fill the short last row, so its items keep a quarter
                                // width instead of stretching. In the example above, two spacers
                                // are added.
                                repeat(4 - rowItems.size) { Spacer(modifier = Modifier.weight(1f)) }
                            }
                            Spacer(Modifier.height(14.dp))
                        }
                    }
                }

                Spacer(Modifier.height(20.dp))

                AppCard(
                    Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                    0.dp,
                ) {
                    OutlinedTextField(
                        value = note,
                        onValueChange = { note = it },
                        modifier = Modifier.fillMaxWidth(),
                    )
                }

                Spacer(Modifier.height(8.dp))

                AppCard(
                    Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                    0.dp,
                ) {
                    // The date is formatted in the device's default locale and time zone from the
                    // millisecond value.
                    Text(
                        SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date(date)),
                        color = Palette.textPrimary,
                        fontSize = 16.sp,
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { showDatePicker = true }
                            .padding(16.dp),
                    )
                }

                Spacer(Modifier.height(8.dp))

                AppCard(
                    Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                    0.dp,
                ) {
                    // The label stays empty until an account is chosen or the account list loads.
                    Text(
                        selectedAccountName,
                        color = Palette.textPrimary,
                        fontSize = 16.sp,
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { showAccountPicker = true }
                            .padding(16.dp),
                    )
                    // 转账时选择转入账户 | Target account for transfers
                    if (type == TxType.TRANSFER) {
                        Text(
                            selectedToAccountName,
                            color = Palette.textPrimary,
                            fontSize = 16.sp,
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable { showToAccountPicker = true }
                                .padding(16.dp),
                        )
                    }
                }

                Spacer(Modifier.height(16.dp))

                if (saveError != null) {
                    // A delegated state var cannot be smart-cast, so the null check above is
                    // restated with !!.
                    Text(saveError!!, color = AppColors.accentRed, fontSize = 13.sp,
                        modifier = Modifier.padding(horizontal = 24.dp))
                    Spacer(Modifier.height(8.dp))
                }

                // The amount is only checked for being non-blank, not parsed. Saving also needs a
                // loaded, non-empty category list and no save in progress.
                val canSave = categoriesLoaded && categories.isNotEmpty() && !saving && amount.isNotBlank()
                Box(
                    modifier = Modifier
                        .padding(horizontal = 16.dp)
                        .fillMaxWidth()
                        .height(56.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(if (canSave) AppColors.primaryDark else Palette.textMuted)
                        .clickable(enabled = canSave) {
                            onSaved()
                        },
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        when {
                            // The in-progress label takes precedence over the edit and new labels.
                            saving -> "保存中..."
                            editingId > 0 -> "保存修改"
                            else -> "保存记账"
                        },
                        color = Palette.bgCard,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
            }
        }

        // The header is placed last in the Box so that it draws on top of the scrolled content.
        NavHeader(
            title = "记一笔",
            onBack = onBack,
        )
    }

    if (showDatePicker) {
        // The state is created when the dialog opens, so each opening starts from the current
        // date.
        val datePickerState = rememberDatePickerState(initialSelectedDateMillis = date)
        DatePickerDialog(
            onDismissRequest = { showDatePicker = false },
            confirmButton = {
                TextButton(onClick = {
                    datePickerState.selectedDateMillis?.let { date = it }
                    showDatePicker = false
                }) { Text("确定") }
            },
            dismissButton = {
                TextButton(onClick = { showDatePicker = false }) { Text("取消") }
            },
        ) {
            DatePicker(state = datePickerState)
        }
    }

    if (showAccountPicker) {
        AlertDialog(
            onDismissRequest = { showAccountPicker = false },
            confirmButton = {
                TextButton(onClick = { showAccountPicker = false }) { Text("取消") }
            },
            title = { Text("选择账户") },
            text = {
                Column {
                    accounts.forEach { account ->
                        Text(
                            account.name,
                            color = if (account.id == selectedAccountId) AppColors.primary else Palette.textPrimary,
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable {
                                    selectedAccountId = account.id
                                    selectedAccountName = account.name
                                    showAccountPicker = false
                                }
                                .padding(vertical = 12.dp),
                        )
                    }
                }
            },
        )
    }

    if (showToAccountPicker) {
        AlertDialog(
            onDismissRequest = { showToAccountPicker = false },
            confirmButton = {
                TextButton(onClick = { showToAccountPicker = false }) { Text("取消") }
            },
            title = { Text("选择转入账户") },
            text = {
                Column {
                    // The source account is left out so that a transfer cannot target it.
                    accounts.filter { it.id != selectedAccountId }.forEach { account ->
                        Text(
                            account.name,
                            color = if (account.id == selectedToAccountId) AppColors.primary else Palette.textPrimary,
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable {
                                    selectedToAccountId = account.id
                                    selectedToAccountName = account.name
                                    showToAccountPicker = false
                                }
                                .padding(vertical = 12.dp),
                        )
                    }
                }
            },
        )
    }
}

/**
 * This is one cell of the category grid: a round badge with the category's icon, above its name.
 */
@Composable
private fun CategoryGridItem(
    category: Category,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier.padding(horizontal = 3.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            modifier = Modifier
                .size(50.dp)
                .clip(RoundedCornerShape(25.dp))
                .background(if (selected) Palette.accentPeachLight else Palette.bgCard)
                .border(
                    width = if (selected) 2.dp else 1.dp,
                    color = if (selected) AppColors.primary else Palette.borderLight,
                    shape = RoundedCornerShape(25.dp),
                )
                .clickable(onClick = onClick),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = category.icon.ifEmpty { category.name.take(2) },
                fontSize = 18.sp,
                textAlign = TextAlign.Center,
            )
        }
        Spacer(Modifier.height(4.dp))
        // One line keeps every grid row the same height when a name is long.
        Text(
            text = category.name,
            color = if (selected) AppColors.primary else Palette.textPrimary,
            fontSize = 11.sp,
            fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
            textAlign = TextAlign.Center,
            maxLines = 1,
        )
    }
}
