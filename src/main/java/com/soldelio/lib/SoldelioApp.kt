/*
 * Application class that sets up logging, preferences, locale, time4j, dependency injection and
 * third-party SDKs at startup, and keeps app-wide state for the running process. Text-to-speech is
 * exposed both as a property and as a replay stream. Storage is created lazily and dropped on a
 * user id change, and a one-shot flag records that an activity started. The companion also offers
 * a permission-gated, append-only text log in the app's external files.
 */
package com.soldelio.lib

import android.Manifest
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.multidex.MultiDexApplication

import com.google.common.base.Optional
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.soldelio.SharedPrefHelper
import com.soldelio.data.LzStorage
import com.soldelio.di.DaggerSoldelioAppComponent
import com.soldelio.lib.timber.ReleaseTree
import com.soldelio.lib.tts.TTSLibrary
import com.soldelio.lib.uber.UberApiBuilder
import com.soldelio.network.LzFirebaseApi
import com.soldelio.network.UberApi
import com.mapbox.mapboxsdk.Mapbox

import dagger.android.AndroidInjector
import dagger.android.DispatchingAndroidInjector
import dagger.android.HasAndroidInjector

import io.branch.referral.Branch
import io.reactivex.rxjava3.subjects.ReplaySubject
import io.reactivex.rxjava3.subjects.Subject

import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import timber.log.Timber

class SoldelioApp : MultiDexApplication(), HasAndroidInjector {

    var appTTS: TTSLibrary? = null
        set(ttsLibrary) {
            field = ttsLibrary
            // The subject replays only the latest value, so a late subscriber sees the current
            // library, or an absent Optional once it is set to null.
            ttsLibrarySubject.onNext(Optional.fromNullable(ttsLibrary))
        }
    lateinit var activityDispatchingAndroidInjector: DispatchingAndroidInjector<Any>
    lateinit var api: LzFirebaseApi
        internal set
    lateinit var uberApi: UberApi
        internal set
    val ttsLibrarySubject: Subject<Optional<TTSLibrary>> = ReplaySubject.createWithSize(1)
    var applicationLaunched = false
    lateinit var lastStartedActivityClass: Class<out AppCompatActivity>
    private var mActivityStarted = false
    private var _lzStorage:LzStorage? = null

    val lzStorage:LzStorage
        get() {
            // Created on first read, and again on the first read after onUidChange clears it.
            if (_lzStorage == null)
                _lzStorage = LzStorage()

            return _lzStorage!!
        }

    /**
     * Reads and clears the flag: after one notifyActivityStarted, the first call returns true and
     * later calls return false until the next notify.
     */
    fun checkActivityStarted():Boolean {
        if (mActivityStarted) {
            mActivityStarted = false
            return true
        }
        return false
    }

    fun notifyActivityStarted() {
        mActivityStarted = true
    }

    companion object {
        /**
         * Shared by every appendLog call in the process, so all lines go to one file named by the
         * time of the first call that got past the permission check.
         */
        private var lastLogFilename: String? = null

        // called to save the main Context in the  class here
        var appContext: Context? = null
            private set
        @Suppress("DEPRECATION")
        fun appendLog(context: Context, text: String) {
            // Without write permission the text is dropped silently.
            if (ContextCompat.checkSelfPermission(
                    context, Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                return
            }
            if (lastLogFilename == null) lastLogFilename =
                    SimpleDateFormat("yyyy.MM.dd.HH.mm.ss", Locale.US).format(Date()) + ".txt"
            val logFile =
                File(context.getExternalFilesDir("txt"), lastLogFilename!!)
            if (!logFile.exists()) {
                try {
                    logFile.createNewFile()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
            try {
                //BufferedWriter for performance, true to set append to file flag
                val buf = BufferedWriter(FileWriter(logFile, true))
                // Each line is the time of writing, a tab, then the text, for example 14.05.09, a
                // tab, then started.
                buf.append(SimpleDateFormat("HH.mm.ss", Locale.US).format(Date()))
                buf.append("\t")
                buf.append(text)
                buf.newLine()
                buf.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }


    }

    private fun setUpSharedPreferences(context: Context) {
        SharedPrefHelper.sharedPref =
            context.getSharedPreferences(
                "soldelio_app_preferences",
                Context.MODE_PRIVATE
            )
    }

    private fun setUpTimber() {
        Timber.plant(ReleaseTree())
        Timber.e("Timber set up in RELEASE level")
    }

    override fun androidInjector(): AndroidInjector<Any> {
        return activityDispatchingAndroidInjector
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)

        com.google.android.play.core.splitcompat.SplitCompat.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        // Logging is planted first so the setup steps after it can log.
        setUpTimber()
        setUpSharedPreferences(this)
        LocaleHelper().onAttach(this)
        net.time4j.android.ApplicationStarter.initialize(this, true)

        // Stored on the companion so code without a Context can reach the application context once
        // onCreate has got this far.
        appContext = applicationContext
        val daggerComponent = DaggerSoldelioAppComponent.create()
        // androidInjector returns the lateinit injector, which throws if read before it is
        // assigned.
        daggerComponent.inject(this)

        //Overrides the default reporting config
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
        // Initialize the Branch SDK
        Branch.getAutoInstance(this)
        Mapbox.getInstance(this)
        // api and uberApi are lateinit and built here, so reading them before onCreate throws.
        api = LzFirebaseApiBuilder(this).build()
        uberApi = UberApiBuilder().build()
        LzPreferences(this).performMigrations()
        com.google.firebase.FirebaseApp.initializeApp(this)
    }

    fun onUidChange() {
        // Dropping the storage makes the next lzStorage read build a fresh instance.
        _lzStorage = null
    }

}
