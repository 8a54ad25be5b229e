/*
 * Reads and writes notifications in the Firebase Realtime Database, where notification bodies live
 * under /notifications/<id> and each user keeps pointer entries under the user path's
 * notifications/<id>, holding relation data such as isSeen and received_time. NotificationLoader
 * watches the pointer list and starts one SingleNotificationLoader per pointer against the body
 * node. It hands its listener one sorted list only after every started load has answered. The
 * write methods change the pointer entries directly, while addUserNotification writes a body and
 * its pointer together in one multi-path update. Release notes use an id from
 * getReleaseNotesNotificationId, and the listener from defaultReleaseNotesNotificationListener
 * adds a pointer for a loaded notification only when the user has none yet.
 */
package com.soldelio.lib.databasehelper

import android.content.Context
import android.content.pm.PackageInfo
import com.fasterxml.jackson.core.type.TypeReference
import com.google.android.gms.tasks.Tasks
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.soldelio.data.Notification
import com.soldelio.data.Notification.UserRelationInfo
import com.soldelio.lib.SoldelioUtils
import com.soldelio.lib.LzCountlyAnalytics
import com.soldelio.lib.parsing.LzObjectMapper
import timber.log.Timber
import java.util.HashMap
import java.util.Locale

class NotificationsHelper(private val firebaseDatabaseHelper: FirebaseDatabaseHelper) {

    private val notificationsRef: DatabaseReference
        get() = firebaseDatabaseHelper.db.getReference(PATH_NOTIFICATIONS)

    /**
     * Paths are getters, so each use re-reads firebaseDatabaseHelper.userPath instead of fixing it
     * at construction.
     */
    private val userNotificationsPath: String
        get() = firebaseDatabaseHelper.userPath + "/notifications"

    private val userNotificationsRef: DatabaseReference
        get() = firebaseDatabaseHelper.db.getReference(userNotificationsPath)

    /**
     * Loads one notification body, and the node key becomes the Notification id.
     */
    class SingleNotificationLoader internal constructor(reference: DatabaseReference, private val notificationId: String) :
        FirebaseDatabaseHelper.ItemLoader<Notification>(reference) {


        override fun processDataSnapshot(dataSnapshot: DataSnapshot) {
            // A missing node reports null, which NotificationLoader treats as a dropped pointer.
            if (!dataSnapshot.exists()) {
                listener.onObjectLoaded(null)
                return
            }
            dataSnapshot.value?.also { values ->
                if (values !is Map<*, *>) {
                    return
                }
                // Copies the map and puts the snapshot key under "id", overriding any stored id
                // field, so the id always matches the node.
                val mutableValues = values.toMutableMap().also { it.put("id", dataSnapshot.key) }
                val objectMapper = LzObjectMapper.getInstance()
                try {
                    val map = objectMapper.convertValue(mutableValues, object : TypeReference<Notification>(){})
                    listener.onObjectLoaded(map)
                } catch (e: Exception) {
                    Timber.d(e, "Could not load notification $notificationId")
                    LzCountlyAnalytics.getInstance()
                            .recordThrowable(RuntimeException("Notification not deserializable $notificationId", e))
                    listener.onObjectLoaded(null)
                }
            }
        }
    }

    fun singleNotificationLoader(id: String): SingleNotificationLoader {
        val reference = notificationsRef.child(id)
        return SingleNotificationLoader(reference, id)
    }

    /**
     * Turns the user's pointer list into loaded Notification objects.
     */
    class NotificationLoader internal constructor(pointers: DatabaseReference) :
        FirebaseDatabaseHelper.ItemListLoader<Notification>(pointers) {


        /**
         * Holds one per-item loader per pointer; its size is the number of answers tryDispatch
         * waits for.
         */
        internal var notificationMap: MutableMap<UserRelationInfo, SingleNotificationLoader> = HashMap()
        internal var mNotifications: MutableList<Notification> = ArrayList()

        private inner class SingleItemUpdateListener internal constructor(private val info: UserRelationInfo) :
            ObjectListener<Notification> {

            override fun onObjectLoaded(loadedObject: Notification?) {
                if (loadedObject == null) {
                    // Dropping a failed entry lowers the target. With 3 pointers and one missing
                    // body, the map shrinks to 2, and the list dispatches once the other 2 arrive.
                    notificationMap.remove(info)
                } else {
                    loadedObject.userRelationInfo = info
                    // Uses the same lock as tryDispatch, so the add and the size check can't
                    // interleave.
                    synchronized(mNotifications) {
                        mNotifications.add(loadedObject)
                    }
                }
                tryDispatch()
            }
        }

        private fun clearExistingConnections() {
            for (loader in notificationMap.values) {
                loader.stopUpdates()
            }
            notificationMap.clear()
            mNotifications.clear()
        }

        override fun processDataSnapshot(dataSnapshot: DataSnapshot) {
            // Each new pointer snapshot stops the previous per-item loaders and drops the
            // collected results, so the list reflects only the latest pointers.
            clearExistingConnections()
            val objectMapper = LzObjectMapper.getInstance()
            for (snapshot in dataSnapshot.children) {
                snapshot.value?.also {
                    try {
                        val info = objectMapper.convertValue(
                                it,
                                object : TypeReference<UserRelationInfo>(){}
                        )
                        val key = snapshot.key
                        if (key != null) {
                            // The pointer value carries no key, so the node key is copied into the
                            // info.
                            info.notificationId = key
                            val infoReference = FirebaseDatabase.getInstance().getReference("notifications/$key")
                            val loader = SingleNotificationLoader(infoReference, key)
                            loader.registerListener(SingleItemUpdateListener(info))
                            notificationMap[info] = loader
                        }
                    } catch (e: Exception) {
                        Timber.d(e, "ItemListLoader")
                    }
                }
            }
            // With no pointers, or none that parsed, both sizes are 0 and an empty list is
            // dispatched at once.
            tryDispatch()
        }

        // Dispatches only once every referenced notification has been loaded
        private fun tryDispatch() {
            synchronized(mNotifications) {
                if (mNotifications.size == notificationMap.size) {
                    mNotifications.sortWith(Notification.getInverseReceivedTimeNotificationComparator())
                    listener.onObjectLoaded(mNotifications)
                }
            }
        }
    }

    fun loader(): NotificationLoader {
        return NotificationLoader(userNotificationsRef)
    }

    fun addUserNotification(notification: Notification) {
        val objectMapper = LzObjectMapper.getInstance()
        try {
            // Keys are paths from the database root, and updateChildren applies both writes
            // atomically.
            val notificationMap = objectMapper.convertValue(notification, object : TypeReference<Map<String, Any>>(){})
            val relationInfoMap = objectMapper.convertValue(notification.userRelationInfo, object : TypeReference<Map<String, Any?>?>(){})
            val updates = HashMap<String, Any?>().apply {
                set("/notifications/" + notification.id, notificationMap)
                set("$userNotificationsPath/" + notification.id, relationInfoMap)
            }
            // Blocks the calling thread until the write finishes. Conversion and write failures
            // both end in the catch and are recorded, not rethrown.
            Tasks.await(firebaseDatabaseHelper.db.reference.updateChildren(updates))
        } catch (exception: Exception) {
            exception.printStackTrace()
            LzCountlyAnalytics.getInstance().recordThrowable(exception)
        }

    }

    /**
     * For each non-null notification, checks once whether the user already has its pointer and
     * creates one only when it is absent, leaving an existing isSeen flag untouched.
     */
    fun defaultReleaseNotesNotificationListener(): ObjectListener<Notification> {
        return object: ObjectListener<Notification> {
            override fun onObjectLoaded(notification: Notification?) {
                notification ?: return
                val notificationId = notification.id!!
                userNotificationsRef.child(notificationId).addListenerForSingleValueEvent(object: ValueEventListener {
                    override fun onCancelled(databaseError: DatabaseError) {
                        LzCountlyAnalytics.getInstance().recordThrowable(databaseError.toException())
                    }

                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        val notificationId = notification.id!!
                        if (!dataSnapshot.exists()) {
                            addSingleNotificationById(notificationId)
                        }
                    }
                })
            }
        }
    }

    /**
     * Creates an unseen pointer stamped with the current time in epoch milliseconds, replacing any
     * entry at that id.
     */
    fun addSingleNotificationById(notificationId: String) {
        val data = HashMap<String, Any>().apply {
            this["isSeen"] = false
            this["received_time"] = System.currentTimeMillis()
        }
        userNotificationsRef.child(notificationId).setValue(data)
    }

    fun getReleaseNotesNotificationId(context: Context): String {
        val packageInfo: PackageInfo = SoldelioUtils(context).getPackageInfo()!!
        // Firebase keys may not contain '.', so version 2.5.1 with language en gives
        // android_2_5_1_en.
        val appVersionNumber = packageInfo.versionName.replace('.', '_')
        val deviceLanguage = SoldelioUtils.deviceOrDefaultLanguage
        return String.format(Locale.US, "android_%s_%s", appVersionNumber, deviceLanguage)
    }

    fun removeUserNotification(id: String) {
        userNotificationsRef.child(id).removeValue()
    }

    fun setNotificationAsSeen(notification: Notification) {
        // The remote write is not awaited, and the local object is marked seen at once.
        userNotificationsRef.child(notification.id!!).child("isSeen").setValue(true)
        notification.markAsSeen()
    }

    companion object {
        const val ONSAVE = "1"

        private  const val PATH_NOTIFICATIONS = "/notifications"

        /**
         * Builds a Notification from the fields and writes it through addUserNotification, so it
         * blocks like that method.
         */
        fun saveNotificationToDb(id: String, title: String, body: String, destination: String?, length: Long, type: String?, image: String?) {
            val notificationsHelper = FirebaseDatabaseHelper().notificationsHelper
            val notification = Notification(id, title, body, destination, length, type, image)
            notificationsHelper.addUserNotification(notification)
        }
    }
}
