package com.talnozo.circleaccount.ui.auth

import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.talnozo.circleaccount.data.local.AppContainer

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 认证流程所有状态集中在此 ViewModel。
 */
class AuthViewModel(private val container: AppContainer) : ViewModel() {

    var step by mutableStateOf(0)                              // 0 = 手机号，1 = 验证码，2 = 注册
        private set
    var phone by mutableStateOf("")
    var code by mutableStateOf("")
    var nickname by mutableStateOf("")
    var countdown by mutableIntStateOf(0)                      // 秒，0 表示可重发
        private set
    var loading by mutableStateOf(false)
    var error: String? by mutableStateOf(null)
    var success by mutableStateOf(false)
        private set

    /**
     * success is not cleared here.
     */
    fun reset() {
        step = 0
        phone = ""
        code = ""
        nickname = ""
        error = null
        loading = false
        countdown = 0
    }

    fun gotoStep(s: Int) {
        step = s
        error = null
    }

    // ─────────────────────── 发送验证码 ───────────────────────

    fun sendCode() {
        if (!isValidPhone(phone)) {
            error = "请输入正确的手机号"
            return
        }
        // While the countdown runs, a resend is ignored silently and no error is set.
        if (countdown > 0) return

        error = null
        loading = true
        viewModelScope.launch {
            try {
                container.authRepo.sendSms(phone)
                loading = false
                // The step only advances after the SMS send succeeds. On failure the user stays on
                // step 0 with an error.
                step = 1
                startCountdown()
            } catch (e: Exception) {
                loading = false
                error = e.message ?: "发送失败"
            }
        }
    }

    // ─────────────────────── 验证码登录 ───────────────────────

    fun verifyCodeAndLogin() {
        // Only a minimum length is checked, so longer codes are also accepted.
        if (code.length < 4) {
            error = "请输入 4 位验证码"
            return
        }
        error = null
        loading = true
        viewModelScope.launch {
            try {
                container.authRepo.loginByCode(phone, code)
                loading = false
                success = true
            } catch (e: Exception) {
                loading = false
                val msg = e.message ?: "登录失败"
                // A failure whose message contains "未注册" sends the user to step 2 instead of
                // showing an error. The phone and code stay set so register() can reuse them.
                if (msg.contains("未注册", ignoreCase = true)) {
                    step = 2     // 跳到昵称填写进行注册
                } else {
                    error = msg
                }
            }
        }
    }

    // ─────────────────────── Reviewer 快捷登录 ───────────────────────

    fun reviewerLogin() {
        error = null
        loading = true
        viewModelScope.launch {
            try {
                container.authRepo.loginByCode(REVIEWER_PHONE, REVIEWER_CODE)
                loading = false
                success = true
            } catch (e: Exception) {
                loading = false
                error = e.message ?: "审核员登录失败"
            }
        }
    }

    // ─────────────────────── 注册 ───────────────────────

    fun register() {
        if (nickname.isBlank()) {
            error = "请填写昵称"
            return
        }
        error = null
        loading = true
        viewModelScope.launch {
            try {
                container.authRepo.register(phone, code, nickname)
                loading = false
                success = true
            } catch (e: Exception) {
                loading = false
                error = e.message ?: "注册失败"
            }
        }
    }

    // ─────────────────────── 登出 ───────────────────────

    fun logout() {
        // This leaves the view state untouched; call reset() for that.
        viewModelScope.launch {
            container.authRepo.logout()
        }
    }

    // ─────────────────────── 内部辅助 ───────────────────────

    private fun startCountdown() {
        countdown = SMS_CODE_TTL_SECONDS
        viewModelScope.launch {
            // This ticks once per second, so from 300 it reaches 0 after about 5 minutes, and then
            // sendCode() works again.
            while (countdown > 0) {
                delay(1_000)
                countdown--
            }
        }
    }

    companion object {
        // 审核员登录凭证
        const val REVIEWER_PHONE = "13800138000"
        const val REVIEWER_CODE = "000000"

        // 短信验证码 TTL（秒）
        const val SMS_CODE_TTL_SECONDS = 300

        /**
         * The phone must be exactly 11 digits starting with "1". "12345678901" passes, while
         * "+8612345678901" fails on length.
         */
        fun isValidPhone(s: String): Boolean = s.length == 11 && s.startsWith("1") && s.all(Char::isDigit)
    }
}
