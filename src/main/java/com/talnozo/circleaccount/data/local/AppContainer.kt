/*
 * Holds the shared API client and auth repository, and keeps login, theme and legal-acceptance
 * state in a Preferences DataStore. Each flow maps one stored key to a value, and observers get it
 * again whenever the store changes. Suspend setters write through edit. currentToken and
 * currentUserId block the calling thread until they have read one snapshot. clearAuth removes only
 * the token and user entries and leaves the theme and legal settings in place.
 */
package com.talnozo.circleaccount.data.local

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.talnozo.circleaccount.data.remote.ApiService
import com.talnozo.circleaccount.data.remote.RetrofitClient
import com.talnozo.circleaccount.data.repository.AuthRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking
import org.json.JSONObject

class AppContainer(private val context: Context) {
    // Expose application context
    val appContext: Context get() = context.applicationContext
    val api: ApiService = RetrofitClient.api
    /**
     * Lazy, so the repository that receives this container is built on first use, after every
     * field here has been initialised.
     */
    val authRepo: AuthRepository by lazy { AuthRepository(api, this) }

    private val tokenKey = stringPreferencesKey("auth_token")
    private val userKey  = stringPreferencesKey("user_info")
    private val darkKey  =  booleanPreferencesKey("dark_mode")
    private val legalAcceptedKey = booleanPreferencesKey("legal_accepted")
    private val legalAcceptedVersionKey = stringPreferencesKey("legal_accepted_version")

    val tokenFlow: Flow<String?> = context.dataStore.data.map { it[tokenKey] }
    val userFlow:  Flow<String?> = context.dataStore.data.map { it[userKey] }
    /**
     * A missing entry reads as false, so dark mode stays off until it is set.
     */
    val darkModeFlow: Flow<Boolean> = context.dataStore.data.map { it[darkKey] ?: false }

    fun legalAcceptedFlow(currentVersion: String? = null): Flow<Boolean> =
        context.dataStore.data.map { prefs ->
            val accepted = prefs[legalAcceptedKey] ?: false
            if (!accepted) {
                false
            } else {
                // 如果没有指定版本或者只需要检查是否接受过，直接返回true
                // 如果指定了版本，检查接受的版本是否与当前版本一致
                val acceptedVersion = prefs[legalAcceptedVersionKey]
                // Suppose acceptance was stored with version "1.0": a currentVersion of "1.1"
                // yields false, while a null or blank currentVersion yields true whatever version
                // was stored.
                currentVersion.isNullOrBlank() || acceptedVersion == currentVersion
            }
        }

    suspend fun setLegalAccepted(accepted: Boolean, version: String? = null) {
        context.dataStore.edit {
            it[legalAcceptedKey] = accepted
            // Revoking, or accepting with a null version, leaves any earlier stored version
            // untouched. The flow ignores that version while the flag is false.
            if (accepted && version != null) {
                it[legalAcceptedVersionKey] = version
            }
        }
    }

    suspend fun setDarkMode(enabled: Boolean) {
        context.dataStore.edit { it[darkKey] = enabled }
    }

    fun currentToken(): String? = runBlocking {
        val prefs = context.dataStore.data.first()
        prefs[tokenKey]
    }

    // 从当前登录用户信息中解析出 userId
    fun currentUserId(): Int? = runBlocking {
        val userStr = context.dataStore.data.first()[userKey] ?: return@runBlocking null
        try {
            val obj = JSONObject(userStr)
            // A missing, non-numeric or non-positive id counts as no user, so {"id":0} gives null.
            val id = obj.optInt("id", -1)
            if (id <= 0) null else id
        } catch (e: Throwable) {
            null
        }
    }

    suspend fun setToken(token: String) {
        context.dataStore.edit {it[tokenKey] =token }
    }

    suspend fun setUser(json: String) {
        context.dataStore.edit { it[userKey] = json }
    }

    suspend fun clearAuth() {
        context.dataStore.edit {
            it.remove(tokenKey)
            it.remove(userKey)
        }
    }
}
