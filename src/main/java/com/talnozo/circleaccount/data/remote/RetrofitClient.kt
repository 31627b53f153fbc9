/*
 * Builds one shared Retrofit ApiService whose OkHttp interceptor adds a bearer token taken from a
 * provider set at runtime. Until installTokenStore is called, the provider returns null and
 * requests go out without an Authorization header.
 */
package com.talnozo.circleaccount.data.remote

import com.talnozo.circleaccount.BuildConfig
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

object RetrofitClient {
    /**
     * Volatile so that a provider swapped on one thread is seen by the interceptor on OkHttp's
     * threads.
     */
    @Volatile
    private var tokenProvider: () -> String? = { null }

    /** The token is read again for every request, so login and logout take effect at once. */
    fun installTokenStore(provider: () -> String?) {
        tokenProvider = provider
    }

    /**
     * Unknown response fields are skipped instead of failing decoding.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
    }

    private val client = OkHttpClient.Builder()
        .addInterceptor { chain ->
            val token = tokenProvider()
            val request = chain.request().newBuilder()
            if (!token.isNullOrBlank()) request.header("Authorization", "Bearer $token")
            chain.proceed(request.build())
        }
        .build()

    val api: ApiService = Retrofit.Builder()
        .baseUrl(BuildConfig.API_BASE_URL)
        .client(client)
        .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
        .build()
        .create(ApiService::class.java)
}
