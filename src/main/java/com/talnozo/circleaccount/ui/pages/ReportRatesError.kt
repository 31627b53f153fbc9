package com.talnozo.circleaccount.ui.pages

import androidx.compose.runtime.MutableState

private fun reportRatesError(
    e: Throwable, errorMsg: MutableState<String>, loading: MutableState<Boolean>
) {
    // Shows type and text, e.g. "IOException:timeout"; a null message prints "null".
    errorMsg.setValue("${e.javaClass.simpleName}:${e.message}")
    loading.setValue(false)
}
