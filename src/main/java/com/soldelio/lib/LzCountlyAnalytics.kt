/*
 * A single shared instance, reached through getInstance, forwards to Firebase. setupCountly stores
 * the application context that event and user-property calls need; until then those calls fall
 * back to SoldelioApp.appContext or do nothing.
 */
package com.soldelio.lib

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import timber.log.Timber

/**
 * Records errors and events of the app. Errors go to Crashlytics and events, with their
 * segmentation, to Analytics; the activity lifecycle calls leave breadcrumbs in the crash log.
 */
class LzCountlyAnalytics {

    fun setupCountly(application: Application) {
        appContext = application.applicationContext
    }

    fun onStart(activity: Activity) {
        FirebaseCrashlytics.getInstance().log("start " + activity.javaClass.simpleName)
    }

    fun onStop() {
        FirebaseCrashlytics.getInstance().log("stop")
    }

    fun onDestroy() {
        FirebaseCrashlytics.getInstance().log("destroy")
    }

    fun recordThrowable(t: Throwable) {
        // Also written to the Timber log, so the error shows in local logs as well as in
        // Crashlytics.
        Timber.e(t)
        FirebaseCrashlytics.getInstance().recordException(t)
    }

    fun recordEvent(name: String, segmentation: Map<String, Any?>?) {
        // With neither context available, the event is dropped without an error.
        val context = appContext ?: SoldelioApp.appContext ?: return
        FirebaseAnalytics.getInstance(context).logEvent(name, segmentation?.let { toBundle(it) })
    }

    fun addUserProperty(key: String, value: String?) {
        val context = appContext ?: SoldelioApp.appContext ?: return
        FirebaseAnalytics.getInstance(context).setUserProperty(key, value)
    }

    /**
     * Converts segmentation values to bundle types: nulls are skipped, Float is widened to Double
     * and anything else is stored as its string, so count=3, speed=1.5f and tags=[a] become the
     * int 3, the double 1.5 and the string "[a]".
     */
    private fun toBundle(segmentation: Map<String, Any?>): Bundle {
        val bundle = Bundle()
        for ((key, value) in segmentation) {
            when (value) {
                null -> {}
                is String -> bundle.putString(key, value)
                is Int -> bundle.putInt(key, value)
                is Long -> bundle.putLong(key, value)
                is Double -> bundle.putDouble(key, value)
                is Float -> bundle.putDouble(key, value.toDouble())
                is Boolean -> bundle.putBoolean(key, value)
                else -> bundle.putString(key, value.toString())
            }
        }
        return bundle
    }

    companion object {
        /**
         * Shared across threads, so a write in setupCountly is visible to callers on other
         * threads.
         */
        @Volatile
        private var appContext: Context? = null

        @JvmField
        val instance = LzCountlyAnalytics()

        @JvmStatic
        fun getInstance(): LzCountlyAnalytics = instance
    }
}
