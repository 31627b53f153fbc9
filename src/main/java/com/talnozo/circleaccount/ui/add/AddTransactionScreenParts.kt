/*
 * Backs the add-transaction screen with three kinds of code: small getters and setters over
 * Compose MutableState holders, an amount entry row, and a category reload routine. Keystrokes in
 * the amount field go through a filter in onValueChange and are written with setAmount. The field
 * then reads the filtered text back with currentAmount, so only normalized text is ever shown.
 * reloadCategories runs in a caller-supplied coroutine scope. It reads the current TxType, and it
 * updates the loading, error, category list and selected category states that the screen owns and
 * passes in.
 */
package com.talnozo.circleaccount.ui.add

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talnozo.circleaccount.data.model.Category
import com.talnozo.circleaccount.data.model.TxType
import com.talnozo.circleaccount.data.remote.AccountDto
import com.talnozo.circleaccount.data.repository.AccountRepository
import com.talnozo.circleaccount.ui.theme.AppColors
import com.talnozo.circleaccount.ui.theme.Palette
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Accessors and setters for the screen's state holders.

private fun setTxType(state: MutableState<TxType>, v: TxType) { state.value = v }

/**
 * Read twice in AmountInputRow: once to decide whether the placeholder is shown, and once as the
 * text field's value.
 */
private fun currentAmount(state: MutableState<String>): String = state.value

/**
 * The only caller in this file is the amount field's onValueChange, which stores text only after
 * it has been filtered and normalized.
 */
private fun setAmount(state: MutableState<String>, v: String) { state.value = v }

/**
 * Called by selectCategory, which writes the new category without comparing it to the current one.
 */
private fun setSelectedCategory(state: MutableState<Category>, v: Category) { state.value = v }

/**
 * Reading state.value from inside a composable subscribes that composable to the state, so these
 * one-line readers and writers are enough to drive recomposition.
 */
private fun AddTransactionScreen_lambda_20(state: MutableState<Boolean>): Boolean = state.value

private fun AddTransactionScreen_lambda_21(state: MutableState<Boolean>, b: Boolean) { state.value = b }

private fun AddTransactionScreen_lambda_23(state: MutableState<Boolean>): Boolean = state.value

private fun AddTransactionScreen_lambda_26(state: MutableState<String>): String = state.value

private fun AddTransactionScreen_lambda_29(state: MutableState<List<Category>>): List<Category> = state.value

private fun AddTransactionScreen_lambda_32(state: MutableState<List<AccountDto>>): List<AccountDto> = state.value

private fun AddTransactionScreen_lambda_41(state: MutableState<Boolean>): Boolean = state.value

private fun AddTransactionScreen_lambda_42(state: MutableState<Boolean>, b: Boolean) { state.value = b }

private fun AddTransactionScreen_lambda_47(state: MutableState<String>): String = state.value

private fun AddTransactionScreen_lambda_50(state: MutableState<Boolean>): Boolean = state.value

private fun AddTransactionScreen_lambda_51(state: MutableState<Boolean>, b: Boolean) { state.value = b }

private fun AddTransactionScreen_lambda_54(state: MutableState<Boolean>): Boolean = state.value

// Switches the transaction type only when the chosen one differs from the current one.
internal fun selectTxType(pair: Pair<*, TxType>, state: MutableState<TxType>) {
    // Only the TxType in pair.second is used; pair.first is ignored. Picking the type that is
    // already current leaves the state untouched.
    if (currentTxType(state) != pair.second) {
        setTxType(state, pair.second)
    }
}

internal fun AddTransactionScreen_lambda_1_lambda_0() { }

private fun AddTransactionScreen_lambda_36(state: MutableState<Int>, v: Int) { state.value = v }

internal fun AddTransactionScreen_lambda_38(state: MutableState<String>): String = state.value

internal fun AddTransactionScreen_lambda_14(state: MutableState<Long>): Long = state.value

private fun AddTransactionScreen_lambda_15(state: MutableState<Long>, v: Long) { state.value = v }

internal fun AddTransactionScreen_lambda_17(state: MutableState<String>): String = state.value

/**
 * Used by selectTxType for its equality check before any write.
 */
internal fun currentTxType(state: MutableState<TxType>): TxType = state.value

internal fun AddTransactionScreen_lambda_44(state: MutableState<Int>): Int = state.value

private fun AddTransactionScreen_lambda_45(state: MutableState<Int>, v: Int) { state.value = v }

internal fun AddTransactionScreen_lambda_55(state: MutableState<Boolean>, b: Boolean) { state.value = b }

internal fun AddTransactionScreen_lambda_11(state: MutableState<Category>): Category = state.value

internal fun AddTransactionScreen_lambda_35(state: MutableState<Int>): Int = state.value

internal fun AddTransactionScreen_lambda_24(state: MutableState<Boolean>, b: Boolean) { state.value = b }

internal fun selectCategory(category: Category, state: MutableState<Category>) {
    // Unlike selectTxType, this writes unconditionally, even when the same category is chosen
    // again.
    setSelectedCategory(state, category)
}

@Composable
internal fun ColumnScope.AmountInputRow(state: MutableState<String>) {
                        // Lays out the currency symbol and the input side by side, vertically
                        // centered, inside 20dp of padding.
                        Row(
                            Modifier.padding(20.dp),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.Start
                        ) {
                            // Yen symbol fixed at the start
                            Text(
                                text = "¥",
                                color = Palette.textPrimary,
                                fontSize = 28.sp,
                                fontWeight = FontWeight.Bold
                            )
                            // Fixed 6dp gap between the symbol and the field; the field's Box
                            // takes all remaining width through weight(1f).
                            Spacer(Modifier.width(6.dp))

                            // Numeric amount field occupying remaining space
                            Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                                // The placeholder and the BasicTextField share the same
                                // top-start-aligned Box, so the muted hint sits where typed text
                                // would appear. It disappears as soon as the stored amount is
                                // non-empty.
                                if (currentAmount(state).isEmpty()) {
                                    Text(
                                        text = "0.00",
                                        color = Palette.textMuted.copy(alpha = 0.45f),
                                        fontSize = 40.sp,
                                        fontWeight = FontWeight.Bold
                                    )
                                }
                                // Because value comes from state and the state only ever holds
                                // normalized text, any character the filter drops never shows up
                                // in the field.
                                BasicTextField(
                                    value = currentAmount(state),
                                    // Keeps digits and dots; after the first dot at most two digits remain
                                    onValueChange = { v ->
                                        val filtered = buildString {
                                            // First pass keeps only digits and '.' characters.
                                            // Signs, commas, spaces and letters are dropped, so
                                            // "1a2,3" becomes "123".
                                            v.forEach { ch -> if (ch.isDigit() || ch == '.') append(ch) }
                                        }
                                        val normalized = buildString {
                                            // Only the first dot counts as the decimal point;
                                            // everything after it is handled separately.
                                            val idx = filtered.indexOf('.')
                                            if (idx != -1) {
                                                // Keeps the integer part and the first dot
                                                // unchanged. The integer part has no length limit,
                                                // and leading zeros or a bare leading "." stay as
                                                // typed.
                                                append(filtered.substring(0, idx + 1))
                                                // Drops later dots and keeps at most two fraction
                                                // digits. For example, "12.3.456" gives idx 2 and
                                                // prefix "12.", the rest "3.456" becomes "3456" and
                                                // then "34", and the result is "12.34".
                                                append(filtered.substring(idx + 1).replace(".", "").take(2))
                                            } else append(filtered)
                                        }
                                        setAmount(state, normalized)
                                    },
                                    textStyle = TextStyle(color = Palette.textPrimary, fontSize = 40.sp, fontWeight = FontWeight.Bold),
                                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                                    singleLine = true,
                                    cursorBrush = SolidColor(AppColors.primaryDark),
                                    modifier = Modifier.fillMaxWidth()
                                )
                            }
                        }
}

/**
 * Returns immediately after launching. Each call starts its own coroutine, and earlier launches
 * are not cancelled here, so overlapping calls each write their own results when they finish.
 */
internal fun reloadCategories(scope: CoroutineScope, loading: MutableState<Boolean>, txType: MutableState<TxType>, repository: AccountRepository, categories: MutableState<List<Category>>, selectedCategory: MutableState<Category>, error: MutableState<String>) {
                                            scope.launch {
                                                // Loading is raised and any previous error cleared
                                                // before the fetch, so a stale message is not shown
                                                // alongside fresh data.
                                                loading.value = true
                                                error.value = ""
                                                try {
                                                    // txType.value is read when the coroutine runs, not
                                                    // when reloadCategories is called, so a type change
                                                    // in between affects which list is fetched.
                                                    val list = repository.fetchCategories(txType.value)
                                                    categories.value = list
                                                    // Keeps the current selection if it is still in the
                                                    // new list (by equals); otherwise the first category
                                                    // is selected. For example, with list [A, B], a
                                                    // selection of B stays B, while a selection of C
                                                    // becomes A. An empty list leaves the selection
                                                    // unchanged.
                                                    list.firstOrNull()?.let { if (selectedCategory.value !in list) selectedCategory.value = it }
                                                } catch (e: Exception) {
                                                    // An exception with no message still shows an
                                                    // error, and the old type's categories go.
                                                    categories.value = emptyList()
                                                    error.value = e.message ?: "分类加载失败"
                                                } finally {
                                                    // Runs after success, failure or cancellation alike,
                                                    // so the loading flag is always cleared when the
                                                    // coroutine ends.
                                                    loading.value = false
                                                }
                                            }
                                        }
