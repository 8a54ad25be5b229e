/*
 * Sends each push either to whoever is subscribed to the shared subject at that moment, or to a
 * tray notification plus a pending list, and writes new tokens to the database for the signed-in
 * user. All shared state lives in the companion: the current service instance, the PublishSubject
 * and the pending list. The pending list is guarded by its own lock because messages are added in
 * onMessageReceived while checkPendingNotifications drains it. A screen should subscribe to
 * getMessageDataObservable before it calls checkPendingNotifications, because the subject does not
 * replay and messages emitted with no subscriber are lost.
 */
package com.soldelio.lib

import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.soldelio.R
import com.soldelio.data.Constants
import com.soldelio.data.Notification
import com.soldelio.lib.databasehelper.NotificationsHelper
import com.soldelio.ui.MainActivity
import com.soldelio.ui.NotificationsFragment
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.PublishSubject
import org.parceler.Parcels
import timber.log.Timber

/**
 * Receives push messages. While the main screen listens, a message goes to it as
 * (notification, save, news id) and it shows it in a dialog; otherwise it goes to the system tray,
 * opening the notifications section when tapped, and is kept until the main screen asks for
 * pending messages. A message whose "save" is "1" is added to the user's notifications. New
 * messaging tokens are saved for the signed-in user.
 */
class MyFirebaseMessagingService : FirebaseMessagingService() {

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    override fun onDestroy() {
        // Clears the reference only if it still points at this service, so a newer instance
        // created before this one is destroyed stays reachable.
        if (instance === this) instance = null
        super.onDestroy()
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        // The token is always kept in preferences; it is written to the database only when a user
        // is signed in.
        LzPreferences(this).setMessagingId(token)
        FirebaseAuth.getInstance().currentUser?.let { saveIdInFirebase(it.uid, token) }
    }

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        val data = message.data
        // Falls back from the data's id to the message id and then to the current time in
        // milliseconds; this id later serves as the tray notification's tag for cancelling it.
        val id = data["id"] ?: message.messageId ?: System.currentTimeMillis().toString()
        val title = data["title"] ?: ""
        val body = data["body"] ?: ""
        // A missing "save" key gives null, which never equals ONSAVE, so such messages are not
        // saved.
        val save = data["save"] == NotificationsHelper.ONSAVE
        val newsId = data["news_id"]
        val notification = Notification(
            id, title, body, data["property_id"], System.currentTimeMillis(),
            imageURL = data["image"], url = data["url"]
        )
        Timber.d("Push message %s received", id)

        // With a live subscriber the message goes only to it, with its save flag: nothing is
        // stored, queued or put in the tray here.
        if (messageDataSubject.hasObservers()) {
            messageDataSubject.onNext(Triple(notification, save, newsId))
            return
        }
        // The timestamp is read again here, so the stored time can differ slightly from the
        // notification's own.
        if (save) {
            NotificationsHelper.saveNotificationToDb(id, title, body, data["property_id"],
                System.currentTimeMillis(), null, data["image"])
        }
        // The queued copy always carries false for save, so replaying it later does not ask for
        // the save already done above.
        synchronized(pendingMessages) { pendingMessages.add(Triple(notification, false, newsId)) }
        showInTray(this, notification, newsId)
    }

    companion object {
        private const val CHANNEL_ID = "push_notifications_channel"
        /**
         * Every tray entry uses this same id; only the tag (the message id) tells them apart in
         * notify and cancel.
         */
        private const val TRAY_NOTIFICATION_ID = 1

        private var instance: MyFirebaseMessagingService? = null
        /**
         * A PublishSubject keeps no past items, which is why onMessageReceived checks hasObservers
         * before emitting.
         */
        private val messageDataSubject = PublishSubject.create<Triple<Notification, Boolean, String?>>()
        /**
         * Read and written only inside synchronized(pendingMessages).
         */
        private val pendingMessages = ArrayList<Triple<Notification, Boolean, String?>>()

        @JvmStatic
        fun getInstance(): MyFirebaseMessagingService? = instance

        @JvmStatic
        fun getMessageDataObservable(): Observable<Triple<Notification, Boolean, String?>> = messageDataSubject

        /**
         * Hands the messages that arrived while the main screen was away over to it, and clears
         * them from the tray.
         */
        @JvmStatic
        fun checkPendingNotifications(activity: Activity) {
            // Copying and clearing in one locked block means a message that arrives meanwhile is
            // either in this batch or left for the next, never dropped or handed over twice.
            val pending = synchronized(pendingMessages) {
                pendingMessages.toList().also { pendingMessages.clear() }
            }
            removeSystemTrayNotifications(activity, pending.map { it.first.id })
            // Emission happens outside the lock, so subscribers never run while holding it.
            pending.forEach { messageDataSubject.onNext(it) }
        }

        /**
         * Opens the notifications section on the given news.
         */
        @JvmStatic
        fun createPendingIntent(context: Context, newsId: String): PendingIntent {
            val args = Bundle()
            args.putString("news_id", newsId)
            // Different news ids give different request codes and therefore separate
            // PendingIntents; with FLAG_UPDATE_CURRENT, a matching request code reuses the
            // existing one and replaces its extras.
            return sectionIntent(context, args, newsId.hashCode())
        }

        /**
         * Opens the notifications section on the given notification; without one, opens the URL,
         * or just the notifications section.
         */
        @JvmStatic
        fun createPendingIntent(context: Context, notification: Notification?, url: String?): PendingIntent {
            // The URL is opened only when no notification is given; with both arguments null, the
            // section opens with empty extras and request code 0.
            if (notification == null && !url.isNullOrBlank()) {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                return PendingIntent.getActivity(context, url.hashCode(), intent, immutableFlags())
            }
            val args = Bundle()
            if (notification != null) {
                args.putString("id", notification.id)
                args.putParcelable(NotificationsFragment.INTENT_EXTRA_NOTIFICATION, Parcels.wrap(notification))
            }
            // Every call without a notification shares request code 0, so they all update one
            // PendingIntent.
            return sectionIntent(context, args, notification?.id?.hashCode() ?: 0)
        }

        private fun sectionIntent(context: Context, args: Bundle, requestCode: Int): PendingIntent {
            val intent = Intent(context, MainActivity::class.java)
            intent.putExtra(MainActivity.INTENT_SECTION_OPEN, MainActivity.SECTION_NOTIFICATIONS)
            intent.putExtras(args)
            // CLEAR_TOP with SINGLE_TOP brings a running MainActivity to the front instead of
            // stacking a new one; NEW_TASK is needed because the intent starts from outside an
            // activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
            return PendingIntent.getActivity(context, requestCode, intent, immutableFlags())
        }

        /**
         * FLAG_IMMUTABLE exists from API 23 and is required for PendingIntents from API 31.
         */
        private fun immutableFlags() =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            else PendingIntent.FLAG_UPDATE_CURRENT

        private fun showInTray(context: Context, notification: Notification, newsId: String?) {
            // Channels exist from API 26; creating one with an existing id again leaves the
            // channel in place.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channel = NotificationChannel(
                    CHANNEL_ID, context.getString(R.string.push_notifications_channel),
                    NotificationManager.IMPORTANCE_DEFAULT
                )
                context.getSystemService(NotificationManager::class.java)?.createNotificationChannel(channel)
            }
            // The main screen is not running when a message goes to the tray; it shows the message
            // itself from the pending ones once started.
            val contentIntent = if (newsId != null) createPendingIntent(context, newsId)
            else createPendingIntent(context, null, null)
            val trayNotification = NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.lz_icon_status_bar)
                .setContentTitle(notification.title)
                .setContentText(notification.body)
                .setStyle(NotificationCompat.BigTextStyle().bigText(notification.body))
                .setAutoCancel(true)
                .setContentIntent(contentIntent)
                .setGroup(Constants.NOTIFICATION_GROUP_ID)
                .build()
            // A SecurityException from notify is recorded and swallowed; the message then stays
            // only in the pending list.
            try {
                NotificationManagerCompat.from(context).notify(notification.id, TRAY_NOTIFICATION_ID, trayNotification)
            } catch (e: SecurityException) {
                LzCountlyAnalytics.getInstance().recordThrowable(e)
            }
        }

        @JvmStatic
        fun removeSystemTrayNotifications(context: Context, ids: List<String>) {
            val manager = NotificationManagerCompat.from(context)
            // Cancels by the same tag and id pair that showInTray passed to notify.
            ids.forEach { manager.cancel(it, TRAY_NOTIFICATION_ID) }
        }

        @JvmStatic
        fun removeAllSystemTrayNotifications(context: Context) {
            // Removes every notification the app has posted, not only push messages.
            NotificationManagerCompat.from(context).cancelAll()
        }

        /**
         * Records the device's messaging token under the user, so messages can be sent to it.
         */
        @JvmStatic
        fun saveIdInFirebase(uid: String, messagingId: String) {
            // The token is a key under the user, so several devices' tokens sit side by side;
            // saving the same token again only overwrites its time.
            FirebaseDatabase.getInstance().getReference("users/$uid/messagingIds/$messagingId")
                .setValue(System.currentTimeMillis())
        }
    }
}
