package com.talnozo.circleaccount.ui.auth

import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.talnozo.circleaccount.data.local.AppContainer
import com.talnozo.circleaccount.ui.pages.sendLoginSms
import com.talnozo.circleaccount.ui.pages.submitLogin

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 认证流程所有状态集中在此 ViewModel。
 */
class AuthViewModel(private val container: AppContainer) : ViewModel() {

    var step by mutableStateOf(0)                              // 0 = 手机号，1 = 验证码，2 = 注册
        private set
    private val phoneState = mutableStateOf("")
    var phone by phoneState
    private val codeState = mutableStateOf("")
    var code by codeState
    var nickname by mutableStateOf("")
    private val countdownState = mutableIntStateOf(0)
    var countdown by countdownState                      // 秒，0 表示可重发
        private set
    private val loadingState = mutableStateOf(false)
    var loading by loadingState
    private val errorState = mutableStateOf<String?>(null)
    var error: String? by errorState
    private val successState = mutableStateOf(false)
    var success by successState
        private set
    /** The code the server returns while no SMS channel is attached, with its validity. */
    internal val devHint = mutableStateOf<String?>(null)
    private var countdownPhone = ""
    private var countdownJob: Job? = null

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
        // While the countdown for this number runs, a resend is ignored silently and no error is
        // set; a changed number gets its code at once.
        if (countdown > 0 && phone == countdownPhone) return

        error = null
        loading = true
        viewModelScope.launch {
            // Sets the server's countdown and the code hint, or the error.
            sendLoginSms(container.authRepo, phoneState, countdownState, devHint, errorState, loadingState)
            // The step only advances after the SMS send succeeds. On failure the user stays on
            // step 0 with an error.
            if (error == null) {
                countdownPhone = phone
                step = 1
                startCountdown()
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
            // On success loading stays set until the page closes.
            submitLogin(container.authRepo, phoneState, codeState, successState, errorState, loadingState)
            // A failure whose message contains "未注册" sends the user to step 2 instead of
            // showing an error. The phone and code stay set so register() can reuse them.
            if (error?.contains("未注册", ignoreCase = true) == true) {
                error = null
                step = 2     // 跳到昵称填写进行注册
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
        // sendLoginSms has set countdown from the server's expiry; the previous number's countdown
        // stops, so one countdown ticks at a time.
        countdownJob?.cancel()
        countdownJob = viewModelScope.launch {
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
