/*
 * build() reads both system properties on every call, so changing them affects only clients built
 * afterwards. Every request passes through one interceptor, and Retrofit decodes bodies with the
 * shared Jackson mapper into UberApi's types.
 */
package com.soldelio.lib.uber

import android.os.Handler
import android.os.Looper
import com.soldelio.BuildConfig
import com.soldelio.lib.LzFirebaseApiBuilder
import com.soldelio.lib.parsing.LzObjectMapper
import com.soldelio.network.UberApi
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.jackson.JacksonConverterFactory

/**
 * Builds the Uber API client. The base URL comes from the setting soldelio.uber.url, else
 * BuildConfig.UBER_API_URL; a server token given in soldelio.uber.token is sent as Uber expects.
 */
class UberApiBuilder {

    fun build(): UberApi {
        // May be null when the property is not set.
        val token = System.getProperty(UBER_TOKEN_SETTING)
        val client = OkHttpClient.Builder()
            .addInterceptor { chain ->
                val request = chain.request()
                chain.proceed(
                    if (token.isNullOrEmpty()) request
                    else request.newBuilder().header("Authorization", "Token $token").build()
                )
            }
            .build()
        return Retrofit.Builder()
            .baseUrl(LzFirebaseApiBuilder.baseUrl(System.getProperty(UBER_URL_SETTING), BuildConfig.UBER_API_URL))
            .client(client)
            // Callbacks on the main thread, as Retrofit delivers them on Android.
            .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
            .addConverterFactory(JacksonConverterFactory.create(LzObjectMapper.instance))
            .build()
            .create(UberApi::class.java)
    }

    companion object {
        const val UBER_URL_SETTING = "soldelio.uber.url"
        const val UBER_TOKEN_SETTING = "soldelio.uber.token"
    }
}
