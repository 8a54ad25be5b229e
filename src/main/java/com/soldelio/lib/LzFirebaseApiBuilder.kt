/*
 * Assembles a Retrofit client over OkHttp for LzFirebaseApi, with Jackson using the app's shared
 * mapper and callbacks posted to the main looper.
 */
package com.soldelio.lib

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.soldelio.BuildConfig
import com.soldelio.lib.parsing.LzObjectMapper
import com.soldelio.network.LzFirebaseApi
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.jackson.JacksonConverterFactory

/**
 * Builds the client of the app's own API. The base URL comes from the setting soldelio.api.url,
 * else BuildConfig.API_URL; each request carries the session token saved by
 * FirebaseSessionTokenGetter, so a request retried after a 403 uses the renewed token.
 */
class LzFirebaseApiBuilder(context: Context) {
    private val context = context.applicationContext ?: context

    fun build(): LzFirebaseApi {
        val client = OkHttpClient.Builder()
            .addInterceptor { chain ->
                val request = chain.request()
                // Read on every request rather than once at build time, so a token saved later by
                // FirebaseSessionTokenGetter applies without rebuilding the client.
                val token = LzPreferences(context).getFirebaseSessionToken()
                chain.proceed(
                    if (token.isNullOrEmpty()) request
                    else request.newBuilder().header("Authorization", "Bearer $token").build()
                )
            }
            .build()
        return Retrofit.Builder()
            .baseUrl(baseUrl(System.getProperty(API_URL_SETTING), BuildConfig.API_URL))
            .client(client)
            // Callbacks on the main thread, as Retrofit delivers them on Android.
            .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
            .addConverterFactory(JacksonConverterFactory.create(LzObjectMapper.instance))
            .build()
            .create(LzFirebaseApi::class.java)
    }

    companion object {
        const val API_URL_SETTING = "soldelio.api.url"

        /**
         * Retrofit needs a base URL ending in a slash for relative paths to keep its path.
         */
        internal fun baseUrl(setting: String?, default: String): String {
            val url = if (setting.isNullOrBlank()) default else setting.trim()
            // A setting of "  base/v1 " is trimmed and becomes "base/v1/"; a URL that already ends
            // in a slash is returned as it is.
            return if (url.endsWith("/")) url else "$url/"
        }
    }
}
