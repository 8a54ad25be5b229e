/*
 * Runs a started service that shows the beacon simulator's current state in a notification and
 * lets the notification's buttons control the simulator. Each start request first applies any
 * action carried in the "simulation_action" extra. It then drops earlier subscriptions and
 * subscribes to one of the simulator's observables, chosen by usingUrl. Every emission rebuilds
 * the notification text and reposts it under NOTIFICATION_ID, replacing the last one, and the
 * buttons send intents back to this same service. onDestroy removes the notification and ends the
 * subscriptions.
 */
package com.soldelio.lib.beacons

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.IBinder

import androidx.core.app.NotificationCompat

import com.soldelio.R
import com.soldelio.lib.LibMarkerEight
import com.soldelio.lib.LzCountlyAnalytics
import com.soldelio.lib.exploration.EddystoneSimulator
import com.soldelio.lib.format

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.addTo
import io.reactivex.rxjava3.kotlin.subscribeBy

class BeaconSimService : Service() {

    /**
     * Holds the subscriptions made in onStartCommand; it is cleared on each start, so a restart
     * of the service replaces earlier subscriptions, and again in onDestroy.
     */
    var compositeDisposable: CompositeDisposable = CompositeDisposable()

    companion object {
        // Used by both notify and cancel, so onDestroy removes exactly the notification this
        // service posts.
        const val NOTIFICATION_ID = 5
        // Values of the "simulation_action" extra; the notification buttons set them and
        // onStartCommand dispatches on them.
        const val PREVIOUS_ACTION = "previous"
        const val TOGGLE_ACTION = "toggle"
        const val NEXT_ACTION = "next"
    }

    /**
     * Builds and posts the notification with the given text; simulationEnabled only picks the
     * toggle button's label, and buttons are added only when the simulator is not in URL mode.
     */
    private fun updateNotification(notificationContent: String, simulationEnabled: Boolean) {
        // Channels exist only from Android O; on older versions the builder is given a plain id
        // string with no channel behind it.
        val notificationChannelId =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) createNotificationChannel() else "push_notifications_channel"

        // From Android S a pending intent must state its mutability; FLAG_UPDATE_CURRENT lets a
        // repost refresh an existing pending intent's extras.
        val pendingIntentFlags =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            else PendingIntent.FLAG_UPDATE_CURRENT

        val previousIntent = Intent(this, BeaconSimService::class.java).also {
            it.putExtra("simulation_action", PREVIOUS_ACTION)
        }
        // Each button has its own request code (1000, 1002, 1001) because pending intents are
        // matched without regard to extras; with a single code the three intents would collapse
        // into one and every button would send the same action.
        val prevPendingIntent = PendingIntent.getService(
            this,
            1000,
            previousIntent,
            pendingIntentFlags
        )

        val toggleIntent = Intent(this, BeaconSimService::class.java).also {
            it.putExtra("simulation_action", TOGGLE_ACTION)
        }
        val togglePendingIntent =
            PendingIntent.getService(this, 1002, toggleIntent, pendingIntentFlags)

        val nextIntent = Intent(this, BeaconSimService::class.java).also {
            it.putExtra("simulation_action", NEXT_ACTION)
        }
        val nextPendingIntent =
            PendingIntent.getService(this, 1001, nextIntent, pendingIntentFlags)

        val notificationBuilder =
            NotificationCompat.Builder(this, notificationChannelId)
                .setContentTitle(getString(R.string.beacon_simulation_notification_title))
                .setContentText(notificationContent)
                .setSmallIcon(R.drawable.lz_icon_status_bar)
                .setColor(Color.RED)
                .setGroup("soldelio_notifications")
                .setAutoCancel(true)
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_MAX)

        // In URL mode the text is a list of timestamps and no previous, toggle or next buttons are
        // shown.
        if (!EddystoneSimulator.getInstance().usingUrl()) {
            notificationBuilder.addAction(
                android.R.drawable.ic_media_previous, getString(R.string.previous), prevPendingIntent)
                .addAction(
                    android.R.drawable.ic_media_previous,
                    if (simulationEnabled) getString(R.string.beacon_simulation_notification_off)
                    else getString(R.string.beacon_simulation_notification_on),
                    togglePendingIntent
                )
                .addAction(android.R.drawable.ic_media_next, getString(R.string.next), nextPendingIntent)
        }
        val notification = notificationBuilder.build()

        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.notify(
            NOTIFICATION_ID,
            notification
        )
    }

    /**
     * Registers the channel and returns its id; calling it again on each repost with the same id
     * does not create a second channel.
     */
    fun createNotificationChannel(): String {
        val channelName = getString(R.string.exploration_service_notification_channel)

        LibMarkerEight.doNothing()

        val notificationChannelId = "exploration_notification_channel"

        val channel = NotificationChannel(
            notificationChannelId,
            channelName,
            NotificationManager.IMPORTANCE_DEFAULT
        )
        channel.lightColor = Color.RED
        channel.importance = NotificationManager.IMPORTANCE_DEFAULT
        channel.description =
            getString(R.string.exploration_service_notification_channel_description)
        channel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE

        val service = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        service.createNotificationChannel(channel)
        return notificationChannelId
    }

    /**
     * Cancelling the notification and clearing the subscriptions together stops later emissions
     * from posting it again.
     */
    override fun onDestroy() {
        super.onDestroy()
        (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).cancel(NOTIFICATION_ID)
        compositeDisposable.clear()
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val eddystoneSimulator = EddystoneSimulator.getInstance()
        // A null intent, as on a restart by the system, or an unknown extra matches no branch, so
        // only the resubscription below runs.
        when (intent?.getStringExtra("simulation_action")) {
            PREVIOUS_ACTION ->
                eddystoneSimulator.onPrevSimulationBeacon()
            // The toggle label is recomputed only when a subscription emits, which includes the
            // startWith value right after resubscribing below.
            TOGGLE_ACTION -> eddystoneSimulator.toggle()
            NEXT_ACTION ->
                eddystoneSimulator.onNextSimulationBeacon()
        }

        // Drops the previous start's subscriptions so that only one observable at a time reposts
        // the notification.
        compositeDisposable.clear()

        if(eddystoneSimulator.usingUrl()) {
            val currentMessagePointListObservable =
                eddystoneSimulator.currentTimestampObservable
            // startWith posts an empty notification at once, before the simulator emits; each list
            // entry then becomes one line of the first value, a dash and the second value
            // formatted with two decimals.
            currentMessagePointListObservable
                .startWith(Observable.just(listOf()))
                .subscribeBy(onNext = { currentMessagePointList ->
                    val notificationContent = currentMessagePointList.map {
                        "${it.first} - ${format(it.second, 2)}"
                    }.joinToString(separator = "\n")
                    updateNotification(notificationContent, eddystoneSimulator.enabled)
                }).addTo(compositeDisposable)
        } else {
            // The placeholder pair "-" and 0.0 shows a notification straight away; later pairs of
            // beacon id and distance are shown as the id, then @ and the distance with two
            // decimals and an m suffix. Errors on this stream go to the analytics recorder.
            eddystoneSimulator.currentIdObservable
                .startWith(Observable.just("-" to 0.0))
                .subscribeBy(
                    onNext = { currentBeaconIdDistancePair ->
                        val notificationContent =
                            "${currentBeaconIdDistancePair.first} @${
                                format(
                                    currentBeaconIdDistancePair.second,
                                    2
                                )
                            }m"

                        updateNotification(notificationContent, eddystoneSimulator.enabled)
                    }, onError = { e -> LzCountlyAnalytics.getInstance().recordThrowable(e) }
                ).addTo(compositeDisposable)
        }

        // The default return value lets the system restart the service after it is killed, in
        // which case the intent is null.
        return super.onStartCommand(intent, flags, startId)
    }
}
