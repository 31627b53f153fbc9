package com.talnozo.circleaccount.ui.pages

import androidx.compose.runtime.MutableState
import com.talnozo.circleaccount.data.repository.AuthRepository

// 提交登录
internal suspend fun submitLogin(
    authRepo: AuthRepository,
    phone: MutableState<String>,
    code: MutableState<String>,
    success: MutableState<Boolean>,
    errorMsg: MutableState<String?>,
    loggingIn: MutableState<Boolean>
) {
    // Any exception from loginByCode lands in onFailure. On success only the success flag is set
    // and loggingIn is left as it is.
    runCatching { authRepo.loginByCode(phone.value, code.value) }.onSuccess {
        success.value = true
    }.onFailure {
        // A null exception message falls back to the verification-code hint.
        errorMsg.value = "登录失败:${it.message ?: "请检查验证码"}"
        loggingIn.value = false
    }
}
