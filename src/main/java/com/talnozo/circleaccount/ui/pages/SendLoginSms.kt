/*
 * Sends a login SMS to the entered phone, then starts the countdown or reports the error.
 */
package com.talnozo.circleaccount.ui.pages

import androidx.compose.runtime.MutableState
import com.talnozo.circleaccount.data.repository.AuthRepository
import com.talnozo.circleaccount.ui.auth.AuthViewModel

internal suspend fun sendLoginSms(
    authRepo: AuthRepository,
    phone: MutableState<String>,
    countdown: MutableState<Int>,
    devHint: MutableState<String?>,
    errorMsg: MutableState<String?>,
    sending: MutableState<Boolean>
) {
    runCatching { authRepo.sendSms(phone.value) }
        .onSuccess { info ->
            val exp = if (info.expire > 0) info.expire else AuthViewModel.SMS_CODE_TTL_SECONDS
            // exp is the reported expire if positive, else the default TTL.
            countdown.value = exp
            // A blank code sets the hint to null.
            devHint.value = info.code.takeIf { it.isNotBlank() }?.let { "开发验证码:$it (${exp}s 有效)" }
        }
        .onFailure { errorMsg.value = "发送失败:${it.message ?: "网络异常"}" }
    // Reset whether the request succeeded or failed.
    sending.value = false
}
