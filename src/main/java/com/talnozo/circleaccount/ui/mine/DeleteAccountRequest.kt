/*
 * Sends the account-deletion request and reports the result through the caller's Compose state.
 * Submitting is cleared on every outcome. A code of 0 shows a toast and calls onSuccess, and
 * anything else fills errorMsg.
 */
package com.talnozo.circleaccount.ui.mine

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.talnozo.circleaccount.data.local.AppContainer

suspend fun deleteAccountRequest(
    container: AppContainer,
    context: Context,
    onSuccess: () -> Unit,
    submitting: MutableState<Boolean>,
    errorMsg: MutableState<String>,
) {
    runCatching { container.api.deleteAccount() }
        .onSuccess { res ->
            submitting.value = false
            if (res.code == 0) {
                Toast.makeText(context, "账号已进入 48 小时注销宽限期;期内重新登录可撤销", Toast.LENGTH_LONG).show()
                onSuccess()
            } else {
                // A blank server message falls back to the generic failure text.
                errorMsg.value = res.msg.ifBlank { "注销失败" }
            }
        }
        .onFailure {
            submitting.value = false
            errorMsg.value = "注销失败: ${it.message ?: "未知错误"}"
        }
}
