/*
 * Gives the signed-in user's view of the Firebase Realtime Database, hands out feature helpers,
 * and defines ItemLoader, the base for objects that stream one database location to a listener. An
 * ItemLoader starts listening in registerListener through the query from customizeQuery. Each
 * snapshot goes to a private HandlerThread, where the subclass's processDataSnapshot turns it into
 * a result. That result goes through the listener property, which posts it to the main thread.
 * stopUpdates clears pending work, ends the thread and detaches the database listener, so once
 * stopped a loader processes no further snapshots.
 */
package com.soldelio.lib.databasehelper

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import com.soldelio.lib.Loader
import com.soldelio.lib.LzCountlyAnalytics
import java.util.concurrent.RejectedExecutionException

class FirebaseDatabaseHelper {

    /**
     * Shared by every helper created below; they build their references from it.
     */
    var db: FirebaseDatabase = FirebaseDatabase.getInstance()

    /**
     * Read from FirebaseAuth on each access, so it follows sign-in and sign-out and is null while
     * nobody is signed in.
     */
    val user: FirebaseUser?
        get() = FirebaseAuth.getInstance().currentUser

    val uid: String?
        get() {
            return user?.uid
        }

    /**
     * Formats the uid into PATH_USER, e.g. uid abc gives /users/abc; null with no signed-in user.
     */
    val userPath: String?
        get() {
            return user?.uid?.let { String.format(PATH_USER, it) }
        }

    val userReference: DatabaseReference?
        get() {
            return user?.uid?.let { db.getReference(String.format(PATH_USER, it)) }
        }

    /**
     * Each access builds a new helper around this instance, as do the getters below.
     */
    val newsHelper: NewsHelper
        get() = NewsHelper(this)

    val eventsHelper: EventsHelper
        get() = EventsHelper(this)

    val placesHelper: PlacesHelper
        get() = PlacesHelper(this)

    val institutionsHelper: InstitutionsHelper
        get() = InstitutionsHelper(this)

    val favouritesHelper: FavouritesHelper
        get() = FavouritesHelper(this)

    val notificationsHelper: NotificationsHelper
        get() = NotificationsHelper(this)

    val userRolesHelper: UserRolesHelper
        get() = UserRolesHelper(this)

    interface ItemUpdatesListener {
        fun updateItem(key: String, value: Any?)
        fun onItemLoadFailed(id: String)
    }

    abstract class ItemListLoader<K>(mPointersReference: DatabaseReference) :
        ItemLoader<List<K>>(
            mPointersReference
        )

    abstract class ItemLoader<K>(private val mPointersReference: DatabaseReference) :
        Loader<K>() {
        /**
         * One background thread per loader, started in init, so one loader's snapshots are
         * processed one at a time in arrival order.
         */
        private val mHandlerThread =
            HandlerThread("Background-" + javaClass.name)
        private val mHandler: Handler
        private val mMainThreadHandler: Handler

        init {
            mHandlerThread.start()
            mHandler = Handler(mHandlerThread.looper)
            mMainThreadHandler =
                Handler(Looper.getMainLooper())
        }

        /**
         * Subclasses call listener.onObjectLoaded from the background thread; this runner re-posts
         * the call so the listener held by the base Loader receives it on the main thread.
         */
        private val mainThreadListenerRunner: ObjectListener<K> =
            object : ObjectListener<K> {
                override fun onObjectLoaded(loadedObject: K?) {
                    // deliver the loaded object to the registered listener on the main thread
                    mMainThreadHandler.post {
                        super@ItemLoader.listener.onObjectLoaded(
                            loadedObject
                        )
                    }
                }
            }

        override var listener: ObjectListener<K> = mainThreadListenerRunner


        /**
         * Hook for subclasses to order or filter the location; the default listens to the whole
         * reference.
         */
        protected open fun customizeQuery(ref: DatabaseReference): Query {
            return ref
        }

        /**
         * Nothing is queried before this call; the first snapshot and every later change are
         * handed to the background thread rather than processed in the database callback.
         */
        override fun registerListener(listener: ObjectListener<K>) {
            super.registerListener(listener)

            this.mValueListener =
                object : ValueEventListener {
                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        mHandler.post {
                            processDataSnapshot(
                                dataSnapshot
                            )
                        }
                    }

                    // Failures are only recorded for analytics; the listener gets no callback at
                    // all.
                    override fun onCancelled(databaseError: DatabaseError) {
                        LzCountlyAnalytics.instance.recordThrowable(
                            databaseError.toException()
                        )
                    }
                }
            // Stored so stopUpdates can detach the same listener from the same query.
            this.query = customizeQuery(mPointersReference)
            query?.addValueEventListener(mValueListener!!)

        }

        /**
         * Pending snapshot jobs are dropped before the looper quits, so no result is delivered
         * afterwards.
         */
        override fun stopUpdates() {
            super.stopUpdates()
            mHandler.removeCallbacksAndMessages(null)
            mHandler.looper.quit()

            mValueListener?.let {
                try {
                    query?.removeEventListener(it)
                    query = null
                } catch (e: RejectedExecutionException) {
                    e.printStackTrace()
                }

            }
        }

        private var query: Query? = null
        private var mValueListener: ValueEventListener? = null

        protected abstract fun processDataSnapshot(dataSnapshot: DataSnapshot)
    }

    companion object {
        private const val PATH_USER = "/users/%s"
    }
}
