package com.soldelio

import android.Manifest
import android.app.Activity
import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.provider.Settings
import com.google.common.cache.LoadingCache
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.soldelio.lib.BusSingleton
import com.soldelio.lib.CompassDevice
import com.soldelio.lib.LzFirebaseApiBuilder
import com.soldelio.lib.MultipleLocationProvider
import com.soldelio.lib.MyFirebaseMessagingService
import com.soldelio.lib.SoldelioApp
import com.soldelio.lib.beacons.BeaconLocationProvider
import com.soldelio.lib.beacons.BeaconPipeline
import com.soldelio.lib.cache.BeaconCache
import com.soldelio.lib.cache.LzCache
import com.soldelio.lib.exploration.BeaconHelper
import com.soldelio.lib.exploration.EddystoneSimulator
import com.soldelio.lib.uber.UberApiBuilder
import com.soldelio.ui.ActivateLocationDialogFragment
import io.reactivex.rxjava3.subjects.PublishSubject
import java.util.concurrent.atomic.AtomicReference
import org.robolectric.shadows.ShadowMediaPlayer
import com.soldelio.lib.exploration.ExplorationService
import com.soldelio.lib.routing.RoutingService
import com.soldelio.stubserver.ApiServer
import org.junit.Test
import org.junit.runner.JUnitCore
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The start: runs the app under Robolectric as a user starts it. It starts the stand-in API server
 * and seeds the database stand-in with the start's data files, launches the manifest's LAUNCHER
 * activity in the real SoldelioApp, grants the permissions the app asks for, and follows the
 * activities the app itself opens. It prints what the last screen shows and saves
 * target/screenshots/start.png. Not a test (surefire skips the name): `mvn -q test-compile
 * exec:exec@start`, with -Dsoldelio.auth.user=uid|name|email|true to start signed in.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class LaunchApp : AppTest(signedIn = false) {

    @Test
    fun start() {
        if (!System.getProperty("soldelio.start.log").isNullOrEmpty()) org.robolectric.shadows.ShadowLog.stream = System.out
        val activity = Starter.launch()
        println("final screen: ${activity.javaClass.name}")
        dump(activity.window.decorView, "  ")
        val shot = capture(activity.window.decorView, "target/screenshots/start.png")
        println("screenshot target/screenshots/start.png ${shot.width}x${shot.height}")
    }

    object Starter {
        /** The last intent the app sent out of itself (e.g. to a sign-in service), if any. */
        var lastOutsideIntent: Intent? = null

        /** The activities the last [follow] started, in order. */
        val opened = mutableListOf<Activity>()

        /** The lifecycle of each activity [follow] started, as Android drives it. */
        val controllers = mutableMapOf<Activity, ActivityController<out Activity>>()

        /**
         * Starts as a fresh process would: what earlier tests left in the app's singletons is
         * cleared, the database stand-in is seeded from [data] and the API server started. The app
         * built its API clients in onCreate, before the server had a port: they are built again by
         * the app's own builders, as a start with the server already running builds them.
         */
        fun startBackends(data: String = "stubs/data") {
            newProcess()
            System.setProperty("soldelio.firebase.data", File(data, "firebase.json").absolutePath)
            ApiServer.start(File(data, "api.json"))
            (RuntimeEnvironment.getApplication() as? SoldelioApp)?.let {
                it.api = LzFirebaseApiBuilder(it).build()
                it.uberApi = UberApiBuilder().build()
            }
        }

        /** Clears what Robolectric keeps between tests in one JVM and a new process would not hold. */
        fun newProcess() {
            FirebaseAuth.reset()
            FirebaseDatabase.reset()
            // An earlier test's beacon scanning (a simulation ticks on its own) would go on feeding the shared beacon location provider.
            BeaconHelper.getInstance()?.onDestroy()
            for ((type, name) in listOf(BusSingleton::class.java to "instance",
                    MultipleLocationProvider::class.java to "multipleLocationProvider",
                    CompassDevice::class.java to "compassDevice", BeaconPipeline::class.java to "lastNearestBeacon",
                    EddystoneSimulator::class.java to "privateInstance")) {
                type.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
            }
            ActivateLocationDialogFragment::class.java.getDeclaredField("activated").apply { isAccessible = true }.setBoolean(null, false)
            // BeaconCache keeps its database reference and the ids it found no beacon for: they are the new process's.
            BeaconCache::class.java.getDeclaredField("ref\$delegate").apply { isAccessible = true }.get(null).let { lazy ->
                lazy.javaClass.getDeclaredField("initializer").apply { isAccessible = true }
                    .set(lazy, { FirebaseDatabase.getInstance().getReference("beacons") })
                lazy.javaClass.getDeclaredField("_value").apply { isAccessible = true }
                    .set(lazy, Class.forName("kotlin.UNINITIALIZED_VALUE").getField("INSTANCE").get(null))
            }
            BeaconCache.invalidInstanceIds.clear()
            // So does the beacon location provider, with the venue it last read its arcs and message points for.
            for (name in listOf("arcsCache", "messagePointsCache", "lastBeacon", "mLastLocation")) {
                BeaconLocationProvider::class.java.getDeclaredField(name).apply { isAccessible = true }.set(BeaconLocationProvider.instance, null)
            }
            ExplorationService.setExplorationStarted(false)
            LzCache.Companion::class.java.methods.filter { it.parameterCount == 0 && LoadingCache::class.java.isAssignableFrom(it.returnType) }
                .forEach { (it.invoke(LzCache.Companion) as LoadingCache<*, *>).invalidateAll() }
            // Main screens of earlier tests were never destroyed, so they would still take the pushes.
            val subscribers = PublishSubject::class.java.getDeclaredField("subscribers").apply { isAccessible = true }
            val empty = PublishSubject::class.java.getDeclaredField("EMPTY").apply { isAccessible = true }.get(null)
            @Suppress("UNCHECKED_CAST")
            (subscribers.get(MyFirebaseMessagingService.getMessageDataObservable()) as AtomicReference<Any>).set(empty)
        }

        /** Launches the LAUNCHER activity and follows the activities the app opens; the last one. */
        fun launch(maxScreens: Int = 5): Activity {
            val app = RuntimeEnvironment.getApplication()
            prepareDevice()
            return follow(app.packageManager.getLaunchIntentForPackage(app.packageName)!!, maxScreens)
        }

        /**
         * Starts the activity of the app that answers [first] (a launch, a link, a notification's
         * intent) as Android would, then each one the app opens next; the last one. An intent that
         * no activity of the app answers is kept in [lastOutsideIntent].
         */
        fun follow(first: Intent, maxScreens: Int = 5): Activity {
            val app = RuntimeEnvironment.getApplication()
            val shadowApp = shadowOf(app)
            lastOutsideIntent = null
            opened.clear()
            var intent: Intent? = first
            var activity: Activity? = null
            var screens = 0
            while (intent != null && screens++ < maxScreens) {
                val component = intent.component?.takeIf { it.packageName == app.packageName }
                    ?: app.packageManager.resolveActivity(intent, 0)?.activityInfo
                    ?.takeIf { it.packageName == app.packageName }?.let { ComponentName(it.packageName, it.name) }
                if (component == null) {
                    println("the app asks for $intent, which no activity of the app answers")
                    lastOutsideIntent = intent
                    break
                }
                val type = Class.forName(component.className).asSubclass(Activity::class.java)
                val controller = Robolectric.buildActivity(type, Intent(intent).setComponent(component)).setup()
                activity = controller.get()
                controllers[activity] = controller
                opened += activity
                println("started ${type.name}")
                intent = settle(shadowApp)
            }
            return activity!!
        }

        /**
         * The device as a phone has it: the permissions the app asks for granted, Google Play
         * services and a default speech engine installed, media playable, the app's services bound.
         */
        fun prepareDevice() {
            val app = RuntimeEnvironment.getApplication()
            shadowOf(app).grantPermissions(*PERMISSIONS)
            // Google Play services and a text-to-speech engine, as an Android phone has them.
            shadowOf(app.packageManager).installPackage(android.content.pm.PackageInfo().apply {
                packageName = "com.google.android.gms"
                applicationInfo = android.content.pm.ApplicationInfo().apply { packageName = "com.google.android.gms"; enabled = true }
            })
            shadowOf(app.packageManager).addServiceIfNotPresent(ComponentName("com.google.android.tts", "TtsService"))
            shadowOf(app.packageManager).addIntentFilterForService(
                ComponentName("com.google.android.tts", "TtsService"),
                IntentFilter("android.intent.action.TTS_SERVICE").apply { addCategory(Intent.CATEGORY_DEFAULT) })
            Settings.Secure.putString(app.contentResolver, Settings.Secure.TTS_DEFAULT_SYNTH, "com.google.android.tts")
            // Robolectric's player knows no media unless told; a phone plays the app's sounds.
            ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
            // The services are made before the splash screen loads Remote Config; on a phone the splash comes
            // first, so the services read the shipped defaults (how many announced places it keeps, beacons, ...).
            com.soldelio.ui.BaseLzActivity.initRemoteConfig(app)
            bindServices(ExplorationService::class.java, MyFirebaseMessagingService::class.java, RoutingService::class.java)
        }

        /** Services bound with bindService are created and bound as Android would, through their own onCreate and onBind. */
        fun bindServices(vararg types: Class<out Service>) {
            val app = RuntimeEnvironment.getApplication()
            for (type in types) {
                val intent = Intent(app, type)
                val service = Robolectric.buildService(type, intent).create().get()
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                    intent, ComponentName(app, type), service.onBind(intent))
            }
        }

        /** Lets the main looper and background work run until the app opens another activity or goes quiet. */
        private fun settle(shadowApp: org.robolectric.shadows.ShadowApplication): Intent? {
            repeat(40) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
                Thread.sleep(50)
                shadowApp.nextStartedActivity?.let { return it }
            }
            return null
        }

        val PERMISSIONS = arrayOf(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.ACTIVITY_RECOGNITION,
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val result = JUnitCore.runClasses(LaunchApp::class.java)
            result.failures.forEach { System.err.println(it.trace) }
            System.exit(if (result.wasSuccessful()) 0 else 1)
        }

        fun capture(root: View, path: String): Bitmap {
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            File(path).parentFile.mkdirs()
            File(path).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            return bitmap
        }

        fun dump(v: View, indent: String) {
            if (v.visibility != View.VISIBLE) return
            val id = if (v.id > 0) runCatching { " #" + v.resources.getResourceEntryName(v.id) }.getOrDefault("") else ""
            val text = if (v is TextView && v.text.isNotEmpty()) " \"${v.text}\"" else ""
            println(indent + v.javaClass.simpleName + id + text)
            if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), "$indent  ")
        }
    }
}
