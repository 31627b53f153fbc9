/*
 * Signs users in or up with SMS codes against the remote API and keeps the session in the local
 * container. The send, login and register calls each unwrap the response and throw an
 * IllegalStateException carrying the server message if data is null or code is nonzero. Login and
 * register then go through saveAuth, and logout clears the stored session.
 */
package com.talnozo.circleaccount.data.repository

import com.talnozo.circleaccount.CircleApp
import com.talnozo.circleaccount.data.local.AppContainer
import com.talnozo.circleaccount.data.remote.ApiService
import com.talnozo.circleaccount.data.remote.LoginResponse
import com.talnozo.circleaccount.data.remote.RetrofitClient
import com.talnozo.circleaccount.data.remote.SmsCodeRequest
import com.talnozo.circleaccount.data.remote.SmsCodeResponse
import com.talnozo.circleaccount.data.remote.SmsLoginRequest
import com.talnozo.circleaccount.data.remote.SmsRegisterRequest
import com.talnozo.circleaccount.data.remote.UserDto

import kotlinx.serialization.json.Json

/**
 * 短信验证码认证仓库
 */
class AuthRepository(
    private val api: ApiService = RetrofitClient.api,
    private val container: AppContainer,
) {
    /** 发送短信验证码 */
    suspend fun sendSms(phone: String): SmsCodeResponse {
        val resp = api.smsCode(SmsCodeRequest(phone))
        // Data is checked first, so a missing payload throws with msg whatever the code is.
        val data = resp.data ?: error(resp.msg)
        if (resp.code != 0) error(resp.msg)
        return data
    }

    /** 验证码登录 · 返回 token + user */
    suspend fun loginByCode(phone: String, code: String): LoginResponse {
        val resp = api.loginByCode(SmsLoginRequest(phone, code))
        val data = resp.data ?: error(resp.msg)
        if (resp.code != 0) error(resp.msg)
        // Reached only after both checks pass, so a failed login leaves earlier stored auth
        // untouched.
        saveAuth(data)
        return data
    }

    /** 注册账号（用户自定义昵称） */
    suspend fun register(phone: String, code: String, nickname: String): LoginResponse {
        val resp = api.register(SmsRegisterRequest(phone, code, nickname))
        val data = resp.data ?: error(resp.msg)
        if (resp.code != 0) error(resp.msg)
        saveAuth(data)
        return data
    }

    suspend fun logout() {
        // Any error from the server call is swallowed, so local auth is still cleared.
        runCatching { api.logout() }
        container.clearAuth()
    }

    private suspend fun saveAuth(data: LoginResponse) {
        container.setToken(data.token)
        // The user is stored as a JSON string and must be decoded with the same serializer.
        container.setUser(Json.encodeToString(
            UserDto.serializer(),
            data.user
        ))
        // 通知应用用户已登录，失败时忽略
        runCatching {
            (container.appContext as? CircleApp)
                ?.onUserLoggedIn(data.user.id)
        }
    }
}
