/*
 * Shows a failed rate fetch as class name and message, and stops loading.
 */
package com.talnozo.circleaccount.ui.pages

import androidx.compose.runtime.MutableState

internal fun reportRatesError(
    e: Throwable, errorMsg: MutableState<String>, loading: MutableState<Boolean>
) {
    errorMsg.value = "${e.javaClass.simpleName}:${e.message}"
    loading.value = false
}
