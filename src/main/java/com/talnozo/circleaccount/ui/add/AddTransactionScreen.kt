/*
 * Builds the form for recording a new expense, income or transfer, or for editing an existing one,
 * as a single Compose screen. All form data lives in remembered MutableState holders created in
 * AddTransactionScreen and passed by reference to the row composables, dialogs and small top-level
 * setter and getter functions, which change the screen by writing those holders. Three launched
 * effects fill the state: one loads the edited transaction, one loads the categories for the
 * current type, and one loads the accounts. The save button runs onSaveClick, which validates
 * synchronously and then saves in a coroutine. The date and account dialogs are shown while their
 * Boolean flags are true.
 */
package com.talnozo.circleaccount.ui.add

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarToday
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.CreditCard
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.DatePickerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talnozo.circleaccount.CircleApp
import com.talnozo.circleaccount.data.local.AppContainer
import com.talnozo.circleaccount.data.model.Category
import com.talnozo.circleaccount.data.model.CategoryDefaults
import com.talnozo.circleaccount.data.model.TxType
import com.talnozo.circleaccount.data.remote.AccountDto
import com.talnozo.circleaccount.data.repository.AccountRepository
import com.talnozo.circleaccount.ui.common.AppCard
import com.talnozo.circleaccount.ui.common.CategoryIcon
import com.talnozo.circleaccount.ui.common.NAV_HEADER_HEIGHT
import com.talnozo.circleaccount.ui.common.NavHeader
import com.talnozo.circleaccount.ui.theme.AppColors
import com.talnozo.circleaccount.ui.theme.Palette
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Entry screen for one transaction. An editingId of 0 opens an empty form. A positive editingId
 * loads that transaction into the same state before the user edits it. onSaved and onBack are only
 * handed on to the save path and the header, so this function itself never navigates.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AddTransactionScreen(
    onBack: () -> Unit,
    onSaved: () -> Unit = {},
    editingId: Int = 0,
) {
    val context = LocalContext.current
    // The container is read from the application object, so the app class must be CircleApp or
    // this cast throws. Keying remember on the context means the cast runs again only when the
    // context changes.
    val container = remember(context) { (context.applicationContext as CircleApp).container }
    // The repository is rebuilt only when the container changes, so all category loads in this
    // screen share one instance.
    val repository = remember(container) { AccountRepository(container.api) }
    // Coroutines launched from click handlers (category reload, save) run in this
    // composition-bound scope, so they are cancelled when the screen leaves composition.
    val scope = rememberCoroutineScope()

    // 状态 | State
    val type = remember { mutableStateOf(TxType.EXPENSE) }
    // The amount is kept as raw text. It is parsed to a number only when saving, so partial input
    // such as "12." can stay in the field.
    val amount = remember { mutableStateOf("") }
    // This is a placeholder until categories arrive. The category effect replaces it only when its
    // id is missing from the loaded list.
    val selectedCategory = remember { mutableStateOf(CategoryDefaults.expense.first()) }
    // Holds epoch milliseconds. The edit path converts the transaction's seconds into
    // milliseconds, and the date picker converts to and from its UTC day.
    val date = remember { mutableStateOf(System.currentTimeMillis()) }
    val note = remember { mutableStateOf("") }
    // Set true by onSaveClick just before launching the save. While it is true, canSave is false
    // and the button shows its in-progress label.
    val saving = remember { mutableStateOf(false) }
    // This is false while a category request runs and after a failed or empty load. Because it
    // gates canSave, it blocks saving until the current type's categories are known.
    val categoriesLoaded = remember { mutableStateOf(false) }
    // Category loading and form validation both write this one message. A successful category load
    // therefore also clears any earlier validation error.
    val saveError = remember { mutableStateOf<String?>(null) }
    val categories = remember { mutableStateOf<List<Category>>(emptyList()) }
    val accounts = remember { mutableStateOf<List<AccountDto>>(emptyList()) }
    // A value of 0 means no account has been chosen. onSaveClick rejects any id of 0 or below.
    val selectedAccountId = remember { mutableStateOf(0) }
    val selectedAccountName = remember { mutableStateOf("") }
    val showAccountPicker = remember { mutableStateOf(false) }
    // The target account is only validated when the type is TRANSFER. For other types it is
    // ignored by the validation in onSaveClick.
    val selectedToAccountId = remember { mutableStateOf(0) }
    val selectedToAccountName = remember { mutableStateOf("") }
    val showToAccountPicker = remember { mutableStateOf(false) }

    // Read at the end of the screen to decide whether the DatePickerDialog is composed at all.
    val showDatePicker = remember { mutableStateOf(false) }

    // 编辑模式: 加载现有交易数据 | Edit mode: load existing transaction data
    LaunchedEffect(editingId) {
        // The effect is keyed on editingId, so it runs once per id. A value of 0 or below loads
        // nothing and leaves the defaults in place.
        if (editingId > 0) {
            try {
                val resp = container.api.getTransaction(editingId)
                // A missing data payload is turned into an exception carrying the server message.
                // The catch below then reports it as a toast instead of leaving the form half
                // filled.
                if (resp.data == null) error(resp.msg)
                // Writing type.value here changes the key of the category effect, which restarts
                // category loading for the edited transaction's type. Any type string other than
                // income or transfer is loaded as EXPENSE.
                resp.data?.let { tx ->
                    type.value = when (tx.type) {
                        "income" -> TxType.INCOME
                        "transfer" -> TxType.TRANSFER
                        else -> TxType.EXPENSE
                    }
                    amount.value = tx.amount.toString()
                    note.value = tx.note
                    // The transaction date arrives in seconds and the form uses milliseconds. For
                    // example, 86400 becomes 86400000.
                    date.value = tx.date * 1000L
                    // The grid and the save compare categories by id, so the id marks the edited one.
                    selectedCategory.value = selectedCategory.value.copy(id = tx.categoryId, name = tx.categoryName)
                    // Account ids are written only when they are positive, so a transaction
                    // without an account keeps whatever the account effect chose. The account
                    // effect sets its default only while the id is still 0. The edited account
                    // therefore wins whichever request finishes first: either the default is never
                    // applied, or it is overwritten here.
                    if (tx.accountId > 0) {
                        selectedAccountId.value = tx.accountId
                        // A null account name is shown as an empty string, which makes the account
                        // row display its red prompt.
                        selectedAccountName.value = tx.accountName ?: ""
                    }
                    // The target account is copied only when one exists, which is the transfer
                    // case.
                    if (tx.toAccountId > 0) {
                        selectedToAccountId.value = tx.toAccountId
                        selectedToAccountName.value = tx.toAccountName
                    }
                }
            } catch (t: Throwable) {
                // Cancellation happens when editingId changes or the screen is left. It is
                // rethrown so coroutine cancellation completes normally and is not shown to the
                // user as a load failure.
                if (t is CancellationException) throw t
                Toast.makeText(context, "账单加载失败:${t.message ?: "网络异常"}", Toast.LENGTH_SHORT).show()
            }
        }
    }

    // 按当前类型拉取分类 | Load categories by type
    LaunchedEffect(type.value) {
        // The effect restarts on every type change, cancelling any earlier request. Clearing the
        // loaded flag first disables saving until this type's list arrives. The old list stays
        // visible meanwhile, because categories is not cleared here.
        categoriesLoaded.value = false
        try {
            val remote = repository.fetchCategories(type.value)
            // An empty list from the server is treated as a failure. The grid is cleared, so the
            // reload button appears, and a message is shown.
            if (remote.isNotEmpty()) {
                categories.value = remote
                // The current selection is kept if its id is in the new list, which preserves the
                // category set by the edit path. Otherwise the first remote category is selected.
                // For example, switching from expense to income usually selects the first income
                // category.
                if (remote.none { it.id == selectedCategory.value.id }) {
                    selectedCategory.value = remote.first()
                }
                categoriesLoaded.value = true
                saveError.value = null
            } else {
                categories.value = emptyList()
                saveError.value = "分类加载失败:服务端返回空列表"
            }
        } catch (t: Throwable) {
            categories.value = emptyList()
            // The message falls back first to the exception class name and then to a fixed text,
            // so it is never empty.
            saveError.value = "分类加载失败:${t.message ?: t::class.simpleName ?: "未知错误"}"
        }
    }

    // 加载账户列表 | Load account list
    LaunchedEffect(Unit) {
        // Keyed on Unit, so the account list is requested once per entry into composition.
        try {
            // A null data payload is treated as no accounts rather than as an error.
            val list = container.api.listAccounts().data ?: emptyList()
            accounts.value = list
            // A default of the first account is chosen only when nothing has been picked yet and
            // the list is non-empty.
            if (selectedAccountId.value == 0 && list.isNotEmpty()) {
                selectedAccountId.value = list.first().id
                selectedAccountName.value = list.first().name
            }
        } catch (t: Throwable) {
            // Cancellation is rethrown so leaving the screen does not produce a failure toast.
            if (t is CancellationException) throw t
            Toast.makeText(context, "账户加载失败:${t.message ?: "网络异常"}", Toast.LENGTH_SHORT).show()
        }
    }

    // The Box stacks the scrolling form and the NavHeader. The header is composed last, so it is
    // drawn on top.
    Box(modifier = Modifier.fillMaxSize().background(Palette.bgPrimary)) {
        Column(modifier = Modifier.fillMaxSize()) {
            // This spacer reserves the header's height, so the form starts below the overlaid
            // header.
            Spacer(Modifier.height(NAV_HEADER_HEIGHT))

            // The form scrolls as one column because the category grid can be taller than the
            // screen.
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
                            // The selected tab is derived from type.value on each recomposition.
                            // Once type.value changes, the tab styling updates and the category
                            // effect reloads.
                            listOf(
                                "支出" to TxType.EXPENSE,
                                "收入" to TxType.INCOME,
                                "转账" to TxType.TRANSFER,
                            ).forEach { (label, value) ->
                                val selected = type.value == value
                                // weight(1f) gives each of the three tabs an equal share of the
                                // row width.
                                Box(
                                    modifier = Modifier
                                        .weight(1f)
                                        .clip(RoundedCornerShape(8.dp))
                                        .background(if (selected) Palette.bgCard else Color.Transparent)
                                        .clickable { selectTxType(label to value, type) }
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
                    AmountInputRow(amount)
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
                    // The list is empty before the first successful load and after any failure, so
                    // this block covers both the loading and the error case. The reload button is
                    // the only way to retry without changing the type.
                    if (categories.value.isEmpty()) {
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
                                                // This runs in the screen's scope rather than in the
                                                // category effect, so a later type change does not
                                                // cancel it.
                                                loadCategories(categoriesLoaded, saveError, repository, type, categories, selectedCategory)
                                            }
                                        }
                                        .padding(horizontal = 20.dp, vertical = 8.dp),
                                ) {
                                    Text("重新加载", color = Color.White, fontSize = 13.sp)
                                }
                            }
                        }
                    } else {
                        // Categories are laid out in rows of four. For example, 10 categories give
                        // rows of 4, 4 and 2.
                        categories.value.chunked(4).forEach { rowItems ->
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                            ) {
                                rowItems.forEach { category ->
                                    val selected = category.id == selectedCategory.value.id
                                    // A cell is highlighted when its id matches the selected
                                    // category's id, not when the objects are equal.
                                    CategoryGridItem(
                                        category = category,
                                        selected = selected,
                                        onClick = { selectCategory(category, selectedCategory) },
                                        modifier = Modifier.weight(1f),
                                    )
                                }
                                // The last row is padded with weighted spacers so its cells keep a
                                // quarter width. A row of 2 gets 2 spacers.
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
                    NoteRow(note)
                }

                Spacer(Modifier.height(8.dp))

                AppCard(
                    Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                    0.dp,
                ) {
                    DateRow(showDatePicker, date)
                }

                Spacer(Modifier.height(8.dp))

                AppCard(
                    Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                    0.dp,
                ) {
                    AccountRows(
                        type, selectedAccountName, { openSourceMenu(showAccountPicker) },
                        selectedToAccountName, { openTargetMenu(showToAccountPicker) },
                    )
                }

                Spacer(Modifier.height(16.dp))

                // This shows the shared message from validation or category loading just above the
                // save button.
                if (saveError.value != null) {
                    // A state's value cannot be smart-cast, so the null check above is restated
                    // with !!.
                    Text(saveError.value!!, color = AppColors.accentRed, fontSize = 13.sp,
                        modifier = Modifier.padding(horizontal = 24.dp))
                    Spacer(Modifier.height(8.dp))
                }

                // The amount is checked by onSaveClick. Saving needs a loaded, non-empty category
                // list and no save in progress.
                val canSave = categoriesLoaded.value && categories.value.isNotEmpty() && !saving.value
                // When canSave is false, the click handler is disabled and the button turns grey.
                // A second tap during a save therefore does nothing once saving has recomposed the
                // button.
                Box(
                    modifier = Modifier
                        .padding(horizontal = 16.dp)
                        .fillMaxWidth()
                        .height(56.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(if (canSave) AppColors.primaryDark else Palette.textMuted)
                        .clickable(enabled = canSave) {
                            // All form state is passed by reference, so the validation and the
                            // save read the values current at the moment of the tap.
                            onSaveClick(
                                scope, amount, saveError, selectedAccountId, type, selectedToAccountId,
                                saving, editingId, container, selectedCategory, note, date,
                                selectedAccountName, repository, onSaved, onBack
                            )
                        },
                    contentAlignment = Alignment.Center,
                ) {
                    // The in-progress label takes priority over the edit and new-entry labels.
                    Text(
                        when {
                            saving.value -> "保存中..."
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

        // The header is composed over the spacer reserved at the top of the form.
        NavHeader(
            title = "记一笔",
            onBack = onBack,
        )
    }

    // The dialog is composed only while the flag is true. Closing it drops the picker state, so
    // the next opening starts again from date.value.
    if (showDatePicker.value) {
        // The state is created when the dialog opens, so each opening starts from the current
        // date. The picker works in UTC days, so the local day is shifted into UTC.
        val datePickerState = rememberDatePickerState(
            initialSelectedDateMillis = date.value + TimeZone.getDefault().getOffset(date.value)
        )
        // The confirm button reverses the shift applied when opening. Dismissing or tapping
        // outside only closes the dialog. With an offset of 28,800,000 ms, a stored time x opens
        // the picker at x + 28,800,000, and a confirmed y is stored as y − getOffset(y).
        DatePickerDialog(
            onDismissRequest = { dismissDatePicker(showDatePicker) },
            confirmButton = { DatePickerConfirmButton(datePickerState, date, showDatePicker) },
            dismissButton = { DatePickerDismissButton(showDatePicker) },
        ) {
            DatePickerContent(datePickerState)
        }
    }

    // This dialog picks the source account and disables the current target account.
    if (showAccountPicker.value) {
        FromPickerDialog(accounts, selectedAccountId, selectedAccountName, selectedToAccountId, showAccountPicker)
    }

    // This dialog picks the target account and disables the current source account.
    if (showToAccountPicker.value) {
        ToPickerDialog(accounts, selectedAccountId, selectedToAccountId, selectedToAccountName, showToAccountPicker)
    }
}

// Note input row of the transaction card; the note is cut to 50 characters.
@Composable
fun ColumnScope.NoteRow(noteState: MutableState<String>) {
    Row(
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            imageVector = Icons.Filled.Edit,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = Palette.textMuted
        )
        Spacer(Modifier.width(12.dp))
        Box(modifier = Modifier.weight(1f)) {
            // The placeholder is drawn underneath the text field in the same Box and only while
            // the note is empty, so it disappears as soon as the user types.
            if (noteState.value.isEmpty()) {
                Text("备注信息...", color = Palette.textMuted, fontSize = 14.sp)
            }
            // The cut is applied to every change, including pastes. A 60-character paste keeps
            // only its first 50 characters, so the stored note never exceeds the limit.
            BasicTextField(
                value = noteState.value,
                onValueChange = { noteState.value = it.take(50) },
                textStyle = TextStyle(color = Palette.textPrimary, fontSize = 14.sp),
                singleLine = true,
                cursorBrush = SolidColor(AppColors.primaryDark),
                modifier = Modifier.fillMaxWidth(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Text)
            )
        }
    }
}

// Date row of the transaction card; a tap shows the date picker.
@Composable
fun ColumnScope.DateRow(
    datePickerVisible: MutableState<Boolean>,
    dateState: MutableState<Long>
) {
    // The whole row is the tap target. It only raises the flag, and the screen composes the dialog
    // from that flag.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
            .clickable { datePickerVisible.value = true }
            .padding(16.dp)
    ) {
        Icon(
            imageVector = Icons.Filled.CalendarToday,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = Palette.textMuted
        )
        Spacer(Modifier.width(12.dp))
        Text(text = "日期", color = Palette.textPrimary, fontSize = 14.sp, fontWeight = FontWeight.Medium)
        Spacer(Modifier.weight(1f))
        // The date is formatted in the device's default time zone, matching the local-midnight
        // value stored after confirming the picker.
        Text(
            text = formatDate(dateState.value),
            color = Palette.textSecondary,
            fontSize = 14.sp
        )
        Spacer(Modifier.width(8.dp))
        Icon(
            imageVector = Icons.Filled.ChevronRight,
            contentDescription = null,
            modifier = Modifier.size(14.dp),
            tint = Palette.textMuted
        )
    }
}

// Account selection rows shown in the form's card: the source account, and for
// transfers also the target account, separated by a thin divider.
@Composable
fun ColumnScope.AccountRows(
    txType: MutableState<TxType>,
    fromAccountName: MutableState<String>,
    pickFromAccount: () -> Unit,
    toAccountName: MutableState<String>,
    pickToAccount: () -> Unit
) {
    // The type is read once, so the first row's label and the presence of the second row always
    // agree within one composition.
    val selectedType = txType.value
    Column {
        Row(
            modifier = Modifier
                .clickable(onClick = pickFromAccount)
                .padding(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(Icons.Default.CreditCard, null, tint = Palette.textMuted, modifier = Modifier.size(16.dp))
            Spacer(modifier = Modifier.width(12.dp))
            Text(
                text = if (selectedType == TxType.TRANSFER) "从账户" else "账户",
                color = Palette.textPrimary,
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium
            )
            Spacer(modifier = Modifier.weight(1f))
            // An empty name shows a red prompt instead, making a missing account visible before
            // saving.
            Text(
                text = fromAccountName.value.ifEmpty { "请选择账户" },
                color = if (fromAccountName.value.isNotEmpty()) Palette.textSecondary else AppColors.accentRed,
                fontSize = 14.sp
            )
            Spacer(modifier = Modifier.width(8.dp))
            Icon(Icons.Default.ChevronRight, null, tint = Palette.textMuted, modifier = Modifier.size(14.dp))
        }

        // The target row, and the divider before it, exist only for transfers.
        if (selectedType == TxType.TRANSFER) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(0.5.dp)
                    .background(Palette.divider)
            )
            Row(
                modifier = Modifier
                    .clickable(onClick = pickToAccount)
                    .padding(16.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(Icons.Default.CreditCard, null, tint = Palette.textMuted, modifier = Modifier.size(16.dp))
                Spacer(modifier = Modifier.width(12.dp))
                Text("到账户", color = Palette.textPrimary, fontSize = 14.sp, fontWeight = FontWeight.Medium)
                Spacer(modifier = Modifier.weight(1f))
                Text(
                    text = toAccountName.value.ifEmpty { "请选择目标账户" },
                    color = if (toAccountName.value.isNotEmpty()) Palette.textSecondary else AppColors.accentRed,
                    fontSize = 14.sp
                )
                Spacer(modifier = Modifier.width(8.dp))
                Icon(Icons.Default.ChevronRight, null, tint = Palette.textMuted, modifier = Modifier.size(14.dp))
            }
        }
    }
}

/**
 * Called from the source account row. It only raises the source dialog flag.
 */
private fun openSourceMenu(sourceMenuVisible: MutableState<Boolean>) {
    setSourceMenuVisible(sourceMenuVisible, true)
}

/**
 * Called from the target account row. It only raises the target dialog flag.
 */
private fun openTargetMenu(targetMenuVisible: MutableState<Boolean>) {
    setTargetMenuVisible(targetMenuVisible, true)
}

/** Validates the form, then saves the entry in the background. */
internal fun onSaveClick(
    scope: CoroutineScope, amountText: MutableState<String>, errorMessage: MutableState<String?>,
    selectedId: MutableState<Int>, txType: MutableState<TxType>, targetId: MutableState<Int>,
    submitting: MutableState<Boolean>, editingId: Int, container: AppContainer,
    selectedCategory: MutableState<Category>, noteState: MutableState<String>, dateMillis: MutableState<Long>,
    accountNameState: MutableState<String>, repository: AccountRepository, onSaved: () -> Unit,
    onDone: () -> Unit
) {
    // Blank or unparsable text becomes 0.0 and is rejected together with zero and negative values.
    // For example, "abc" and "-5" fail and "12.5" passes.
    val amount = amountTextOf(amountText).toDoubleOrNull() ?: 0.0
    if (amount <= 0.0) {
        setErrorMessage(errorMessage, "请输入正确的金额")
        return
    }
    // The checks run in order and stop at the first failure, so only one message is shown at a
    // time.
    if (selectedIdOf(selectedId) <= 0) {
        setErrorMessage(errorMessage, "请选择关联账户")
        return
    }
    // Transfers also need a target account that differs from the source. Picking the same account
    // for both is rejected here, not only by the disabled rows in the dialogs.
    if (txTypeOf(txType) == TxType.TRANSFER) {
        if (targetIdOf(targetId) <= 0) {
            setErrorMessage(errorMessage, "请选择目标账户")
            return
        }
        if (targetIdOf(targetId) == selectedIdOf(selectedId)) {
            setErrorMessage(errorMessage, "源账户与目标账户不能相同")
            return
        }
    }
    // The error is cleared and submitting is set before the coroutine starts. The button is
    // therefore disabled on the next recomposition, before the save finishes.
    setErrorMessage(errorMessage, null)
    setSubmitting(submitting, true)
    // The parsed Double is passed on, not the text, so the save uses exactly the value that passed
    // validation.
    scope.launch {
        saveTransaction(
            editingId, txType, container, amount, selectedCategory, noteState, dateMillis, selectedId,
            accountNameState, targetId, repository, onSaved, onDone, submitting, errorMessage
        )
    }
}

/**
 * Used for a tap outside the date dialog or a back press. It closes the dialog without touching
 * the date.
 */
private fun dismissDatePicker(datePickerVisible: MutableState<Boolean>) {
    setDatePickerVisible(datePickerVisible, false)
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun DatePickerConfirmButton(
    datePickerState: DatePickerState, dateMillis: MutableState<Long>,
    datePickerVisible: MutableState<Boolean>
) {
    // If no day is selected, the date is left unchanged but the dialog still closes. Subtracting
    // the offset turns the picker's UTC midnight into local midnight, so the time of day is
    // dropped.
    TextButton(onClick = {
        datePickerState.selectedDateMillis?.let { setDateMillis(dateMillis, it - TimeZone.getDefault().getOffset(it)) }
        setDatePickerVisible(datePickerVisible, false)
    }) {
        Text("确定")
    }
}

@Composable
private fun DatePickerDismissButton(datePickerVisible: MutableState<Boolean>) {
    // Closing without writing back discards the picker's selection.
    TextButton(onClick = { setDatePickerVisible(datePickerVisible, false) }) {
        Text("取消")
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ColumnScope.DatePickerContent(datePickerState: DatePickerState) {
    // The picker receives only the state, so any selection stays in datePickerState until confirm
    // copies it.
    DatePicker(state = datePickerState)
}

private fun closeSourceMenu(sourceMenuVisible: MutableState<Boolean>) {
    setSourceMenuVisible(sourceMenuVisible, false)
}

@Composable
private fun FromPickerDialog(
    accounts: MutableState<List<AccountDto>>,
    fromId: MutableState<Int>,
    fromName: MutableState<String>,
    toId: MutableState<Int>,
    showPicker: MutableState<Boolean>
) {
    // The account currently chosen as target is listed but cannot be clicked and is labelled, and
    // the current source carries a check mark. The confirm slot holds only a cancel button,
    // because a row click already selects and closes.
    AlertDialog(
        onDismissRequest = { setFromPickerShown(showPicker, false) },
        title = { Text("选择源账户", color = Palette.textPrimary) },
        text = {
            if (accountsOf(accounts).isEmpty()) {
                Text("暂无账户,请先在\"我的-账户管理\"中添加", color = Palette.textSecondary, fontSize = 14.sp)
            } else {
                Column {
                    accountsOf(accounts).forEach { dto ->
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable(
                                    enabled = dto.id != toIdOf(toId)
                                ) { selectFromAccount(dto, fromId, fromName, showPicker) }
                                .padding(vertical = 12.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(
                                text = if (dto.id == fromIdOf(fromId)) "✓ " else "  ",
                                color = AppColors.primary,
                                fontSize = 14.sp, fontWeight = FontWeight.Bold
                            )
                            Text(
                                text = dto.name + if (dto.id == toIdOf(toId)) " (目标)" else "",
                                color = if (dto.id == toIdOf(toId)) Palette.textMuted else Palette.textPrimary,
                                fontSize = 14.sp
                            )
                            Spacer(Modifier.weight(1f))
                            // The balance is shown without decimals. A fractional balance such as
                            // 99.99 is shown as ¥99.
                            Text("¥${dto.balance.toLong()}", color = Palette.textTertiary, fontSize = 12.sp)
                        }
                    }
                }
            }
        },
        confirmButton = {
            FromPickerDismissButton(showPicker)
        },
        containerColor = Palette.bgCard
    )
}

/**
 * This writes the id and name together, so the account row label always matches the validated id,
 * and then closes the dialog.
 */
fun selectFromAccount(dto: AccountDto, fromId: MutableState<Int>, fromName: MutableState<String>, fromPickerShown: MutableState<Boolean>) {
    setFromId(fromId, dto.id)
    setFromName(fromName, dto.name)
    setFromPickerShown(fromPickerShown, false)
}

@Composable
fun FromPickerDismissButton(showPicker: MutableState<Boolean>) {
                // This only closes the source dialog and keeps the current selection.
                TextButton(onClick = { setFromPickerShown(showPicker, false) }) { Text("取消", color = Palette.textTertiary) }
}

@Composable
private fun ToPickerDialog(
    accounts: MutableState<List<AccountDto>>,
    fromId: MutableState<Int>,
    toId: MutableState<Int>,
    toName: MutableState<String>,
    state: MutableState<Boolean>
) {
    // The list is built by AccountChoices, which receives the same flag so that a selection can
    // close this dialog.
    AlertDialog(
        onDismissRequest = { dismissToPicker(state) },
        title = { Text("选择目标账户", color = Palette.textPrimary) },
        text = {
            AccountChoices(accounts, fromId, toId, toName, state)
        },
        confirmButton = {
            ToPickerDismissButton(state)
        },
        containerColor = Palette.bgCard
    )
}

/**
 * Used for a tap outside the target dialog or a back press. The target selection is left as it
 * was.
 */
fun dismissToPicker(state: MutableState<Boolean>) {
    setToPickerShown(state, false)
}

// Lists the accounts selectable as target; the source account is shown but cannot be picked.
@Composable
fun AccountChoices(
    accounts: MutableState<List<AccountDto>>,
    fromId: MutableState<Int>,
    toId: MutableState<Int>,
    toName: MutableState<String>,
    toPickerShown: MutableState<Boolean>
) {
    // With no accounts, a hint is shown instead of the list, so no target can be chosen here.
    if (accountsOf(accounts).isEmpty()) {
        Text("暂无账户,请先在\"我的-账户管理\"中添加", color = Palette.textSecondary, fontSize = 14.sp)
    } else {
        Column {
            // A click writes the target id and name together and closes the dialog. The row of the
            // current source account is disabled.
            accountsOf(accounts).forEach { dto ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable(
                            enabled = dto.id != fromIdOf(fromId)
                        ) { setToId(toId, dto.id); setToName(toName, dto.name); setToPickerShown(toPickerShown, false) }
                        .padding(vertical = 12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = if (dto.id == toIdOf(toId)) "✓ " else "  ",
                        color = AppColors.primary,
                        fontSize = 14.sp, fontWeight = FontWeight.Bold
                    )
                    Text(
                        text = dto.name + if (dto.id == fromIdOf(fromId)) " (源账户)" else "",
                        color = if (dto.id == fromIdOf(fromId)) Palette.textMuted else Palette.textPrimary,
                        fontSize = 14.sp
                    )
                    Spacer(Modifier.weight(1f))
                    Text("¥${dto.balance.toLong()}", color = Palette.textTertiary, fontSize = 12.sp)
                }
            }
        }
    }
}

@Composable
fun ToPickerDismissButton(state: MutableState<Boolean>) {
                TextButton(onClick = { setToPickerShown(state, false) }) { Text("取消", color = Palette.textTertiary) }
}

/**
 * One grid cell. Its background uses the category's own colour only while selected. Clicks are
 * forwarded unchanged, so selection logic stays with the caller.
 */
@Composable
private fun CategoryGridItem(
    category: Category,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(12.dp))
            .background(if (selected) category.bgColor else Color.Transparent)
            .clickable { onClick() }
            .padding(vertical = 8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        CategoryIcon(category, 44.dp)
        Spacer(Modifier.height(4.dp))
        Text(category.name, color = Palette.textPrimary, fontSize = 11.sp, fontWeight = FontWeight.Medium)
    }
}

/**
 * A new formatter is created on each call. It uses the device's default time zone, and the month
 * and day are not zero-padded.
 */
private fun formatDate(millis: Long): String =
    SimpleDateFormat("yyyy年M月d日", Locale.CHINA).format(Date(millis))

/**
 * Thin one-line wrappers over MutableState.value that the dialogs and save path above use to read
 * or write the screen's state.
 */
private fun setSourceMenuVisible(state: MutableState<Boolean>, b: Boolean) { state.value = b }
private fun setTargetMenuVisible(state: MutableState<Boolean>, b: Boolean) { state.value = b }
private fun setDatePickerVisible(state: MutableState<Boolean>, b: Boolean) { state.value = b }
private fun setSubmitting(state: MutableState<Boolean>, b: Boolean) { state.value = b }
private fun setErrorMessage(state: MutableState<String?>, msg: String?) { state.value = msg }
private fun setDateMillis(state: MutableState<Long>, v: Long) { state.value = v }
private fun amountTextOf(state: MutableState<String>): String = state.value
private fun txTypeOf(state: MutableState<TxType>): TxType = state.value
private fun selectedIdOf(state: MutableState<Int>): Int = state.value
private fun targetIdOf(state: MutableState<Int>): Int = state.value
private fun fromIdOf(state: MutableState<Int>): Int = state.value
private fun toIdOf(state: MutableState<Int>): Int = state.value
private fun accountsOf(state: MutableState<List<AccountDto>>): List<AccountDto> = state.value
private fun setFromPickerShown(state: MutableState<Boolean>, b: Boolean) { state.value = b }
private fun setToPickerShown(state: MutableState<Boolean>, b: Boolean) { state.value = b }
private fun setFromId(state: MutableState<Int>, v: Int) { state.value = v }
private fun setToId(state: MutableState<Int>, v: Int) { state.value = v }
private fun setFromName(state: MutableState<String>, v: String) { state.value = v }
private fun setToName(state: MutableState<String>, v: String) { state.value = v }
