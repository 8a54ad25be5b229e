/*
 * Tracks Retrofit calls issued through it, wrapping each callback so failures, expired session
 * tokens and lost connectivity are handled before the caller's callback hears of them. Each call
 * enqueued here gets a managed callback. That callback stays in a shared list until the call
 * answers, is cancelled or is replaced by a cloned retry. A 403 fetches a new session token
 * through a promise shared by all instances and then re-enqueues the call. When a call fails or
 * retries while offline, a connectivity receiver is registered and ConnectionStatus(true) is
 * posted on the bus; when the network returns, the receiver is removed, ConnectionStatus(false) is
 * posted and paused calls are replayed.
 */
package com.soldelio.network

import android.content.Context
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.google.firebase.analytics.FirebaseAnalytics
import com.soldelio.lib.BlockingConnectionCallback
import com.soldelio.lib.BusSingleton
import com.soldelio.lib.ConnectionListener
import com.soldelio.lib.FirebaseSessionTokenGetter
import com.soldelio.lib.SoldelioUtils
import com.soldelio.lib.LzCountlyAnalytics
import com.soldelio.lib.MyConnectionCallback
import com.soldelio.lib.NetworkStateChangeReceiver
import com.soldelio.lib.NetworkStateChangeReceiver.NetworkAvailability
import com.soldelio.lib.NetworkStateChangeReceiver.NetworkAvailabilityListener
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import okhttp3.ResponseBody
import org.jdeferred2.Promise
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

class ConnectionsManager(context: Context) : NetworkAvailabilityListener {
    /**
     * Held weakly so the manager does not keep the context alive; once it is collected, token
     * renewal, retries and receiver changes silently stop.
     */
    private val wContext = WeakReference(context)
    private val mNetworkStateChangeReceiver = NetworkStateChangeReceiver()
    /**
     * Callbacks whose calls are in flight or waiting on a scheduled retry. Copy-on-write lists let
     * callbacks on other threads remove entries while another method loops, since each loop walks
     * a snapshot.
     */
    private val mConnections: MutableList<ManagedConnectionCallback<*>> = CopyOnWriteArrayList()
    /**
     * Callbacks cancelled by pauseConnections and waiting for resumeCalls; onFailure stays silent
     * for cancelled calls found here.
     */
    private val mPausedConnections: MutableList<ManagedConnectionCallback<*>> = CopyOnWriteArrayList()
    private var mConnectionListener: ConnectionListener? = null
    private val mFirebaseAnalytics: FirebaseAnalytics
    /**
     * True only while the connectivity receiver is registered; it keeps register and unregister
     * from running twice.
     */
    private var mWaitingConnectionStatus = false

    init {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context)
        // The receiver reports back through onNetworkAvailability, but it is only registered once
        // a call fails or retries while offline.
        mNetworkStateChangeReceiver.setNetworkAvailabilityListener(this)
    }

    /**
     * Callbacks that hit 403 at the same time share one token request: the first creates the
     * promise under the lock, later ones attach to it, and each retries its own call when it
     * resolves. If the context is gone, the call is dropped with no retry.
     */
    private fun getValidToken(callback: ManagedConnectionCallback<*>) {
        synchronized(firebaseTokenGetterLock) {
            val context = wContext.get() ?: return
            if (null == tokenPromise) tokenPromise = FirebaseSessionTokenGetter().get(context)
            tokenPromise!!.done {
                callback.retryConnection()
                // Cleared after success so the next 403 fetches a new token; on rejection it is
                // cleared too, so a later 403 starts a new token request.
                synchronized(firebaseTokenGetterLock) {
                    tokenPromise = null
                }
            }.fail { rejection ->
                LzCountlyAnalytics.getInstance().recordThrowable(
                    RuntimeException(
                        String.format(
                            "Could not renew session token: %s",
                            rejection.message
                        ), rejection
                    )
                )
                synchronized(firebaseTokenGetterLock) {
                    tokenPromise = null
                }
                // After a failed renewal the call is re-enqueued in 10 s; a further 403 starts a
                // fresh token request because the promise was cleared.
                callback.retryConnectionDelayed(10000)
            }
        }
    }


    /**
     * Sits between Retrofit and the caller's callback: 403 handling and retries are shared here,
     * while subclasses decide in onPostFailure what a non-cancelled failure leads to.
     */
    abstract inner class ManagedConnectionCallback<T>(
        protected var connectionsManager: ConnectionsManager,
        call: Call<T>,
        var wrappedCallback: MyConnectionCallback<T>
    ) :
        Callback<T> {
        var call: Call<T> = call
            protected set
        /**
         * Retries are posted to the looper of the thread that created this callback, falling back
         * to the main looper when that thread has none.
         */
        protected var mHandler = Handler(Looper.myLooper() ?: Looper.getMainLooper())
        /**
         * Also drops any retry still queued on the handler, so a cancelled callback never
         * re-enqueues itself.
         */
        fun cancel() {
            call.cancel()
            mHandler.removeCallbacksAndMessages(null)
        }

        override fun onFailure(call: Call<T>, t: Throwable) {
            if (!(call.isCanceled && mPausedConnections.contains(this))) wrappedCallback.onFailure(call, t)
            // The wrapped callback hears about the failure even when cancelled, unless the call
            // was paused to be resumed; the retry and offline handling are skipped for cancelled calls.
            if (call.isCanceled) {
                mHandler.removeCallbacksAndMessages(null)
                return
            }
            Timber.e("Connection failed: " + t.localizedMessage)
            onPostFailure(t)
        }

        override fun onResponse(call: Call<T>, response: Response<T>) {
            // Only 403 is intercepted and keeps this callback tracked while a token is fetched;
            // every other status, errors included, untracks it and reaches the wrapped onResponse.
            if (response.code() == 403) {
                Timber.e("Connection failed because of invalid user token")
                getValidToken(this)
                return
            }
            connectionsManager.onConnectionDone(this)
            wrappedCallback.onResponse(call, response)
        }

        /**
         * @param t Exception caught
         */
        protected abstract fun onPostFailure(t: Throwable)

        fun retryConnection() {
           retryConnectionDelayed(0)
        }

        fun retryConnectionDelayed(millis: Long) {
            val context = wContext.get()
            if(null == context) {
                Timber.i("Context was garbage collected. No further connection attempts.")
                return
            }

            // Dropping earlier posts keeps at most one retry pending per callback, so a token
            // retry and a 5 s IOException retry cannot both fire.
            mHandler.removeCallbacksAndMessages(null)

            mHandler.postDelayed({
                Timber.d("Attempting to enqueue connection within ConnectionsManager")
                // A Retrofit call runs only once, so a clone is enqueued. It always goes through
                // enqueueWithRetry, so a call first sent with enqueue becomes a retrying one after
                // a token renewal or resume; the new callback replaces this one in the tracked
                // list.
                val clonedCall = call.clone()
                val manager = this@ConnectionsManager
                manager.enqueueWithRetry<T>(clonedCall, wrappedCallback)
                mConnections.remove(this)
            }, millis)
            // The retry is scheduled even when offline; this check only starts listening for
            // connectivity and tells bus subscribers the manager is waiting.
            if (!SoldelioUtils(context).isConnectedToInternet()) {
                setConnectivityReceiverStatus(true)
                BusSingleton.getInstance().post(ConnectionStatus(true))
            }
        }
    }

    private inner class ManagedConnectionCallbackRetry<T>(
        connectionsManagerManager: ConnectionsManager,
        call: Call<T>,
        callback: MyConnectionCallback<T>
    ) : ManagedConnectionCallback<T>(connectionsManagerManager, call, callback) {

        override fun onPostFailure(t: Throwable) {
            // IOException failures are retried every 5 s with no limit; anything else is untracked
            // and recorded without a retry.
            if (t is IOException) {
                retryConnectionDelayed(5000)
            }else {
                mConnections.remove(this)
                LzCountlyAnalytics.getInstance().recordThrowable(t)
            }
        }
    }

    private inner class ManagedConnectionCallbackNoRetry<T>(
        connectionsManagerManager: ConnectionsManager,
        call: Call<T>,
        callback: MyConnectionCallback<T>
    ) : ManagedConnectionCallback<T>(connectionsManagerManager, call, callback) {

        /**
         * Gives up after one failure; when offline it still registers the receiver and posts
         * ConnectionStatus(true), so subscribers learn the manager is waiting for a network.
         */
        override fun onPostFailure(t: Throwable) {
            mHandler.removeCallbacksAndMessages(null)
            mConnections.remove(this)
            val context = wContext.get() ?: return
            if (!SoldelioUtils(context).isConnectedToInternet()) {
                setConnectivityReceiverStatus(true)
                BusSingleton.getInstance().post(ConnectionStatus(true))
            }
        }
    }

    /**
     * Acts only when the requested state differs from mWaitingConnectionStatus, so repeated calls
     * with the same value do nothing. Broadcasts are delivered on the calling thread's looper, or
     * the main one. An IllegalArgumentException, which Android throws when unregistering an
     * unknown receiver, is logged to analytics instead of propagating.
     */
    private fun setConnectivityReceiverStatus(isWaitingConnection: Boolean) {
        val context = wContext.get() ?: return
        try {
            if (isWaitingConnection && !mWaitingConnectionStatus) {
                val filter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
                // From API 33 the export flag is passed, keeping this receiver closed to
                // broadcasts from other apps.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    context.registerReceiver(
                        mNetworkStateChangeReceiver,
                        filter, null,
                        Handler(Looper.myLooper() ?: Looper.getMainLooper()),
                        Context.RECEIVER_NOT_EXPORTED
                    )
                } else context.registerReceiver(
                    mNetworkStateChangeReceiver,
                    filter, null,
                    Handler(Looper.myLooper() ?: Looper.getMainLooper())
                )
                mWaitingConnectionStatus = true
            } else if (!isWaitingConnection && mWaitingConnectionStatus) {
                context.unregisterReceiver(mNetworkStateChangeReceiver)
                mWaitingConnectionStatus = false
            }
        } catch (e: IllegalArgumentException) {
            val bundle = Bundle()
            bundle.putString("exception", e.message)
            mFirebaseAnalytics.logEvent(
                "err_connections_manager",
                bundle
            )
        }
    }

    /**
     * Cancels the given call and every tracked callback holding that same call instance, compared
     * by identity; once nothing is tracked, the receiver is released.
     */
    fun cancelConnection(connection: Call<*>) {
        connection.cancel()
        mConnections.filter { it.call === connection }.forEach { it.cancel() }
        mConnections.removeAll { it.call === connection }
        if (mConnections.isEmpty()) setConnectivityReceiverStatus(false)
    }

    /**
     * Pausing cancels and untracks every call, then emptying the paused list leaves resumeCalls
     * nothing to replay.
     */
    fun cancelConnections() {
        pauseConnections()
        mPausedConnections.clear()
    }

    fun <T> enqueue(call: Call<T>, callback: MyConnectionCallback<T>) {
        Timber.e("Enqueuing connection")
        val managedCallback: ManagedConnectionCallback<T> =
            ManagedConnectionCallbackNoRetry(this, call, callback)
        // Tracked before enqueueing so a quick response finds it when onConnectionDone removes it.
        mConnections.add(managedCallback)
        call.enqueue(managedCallback)
    }

    fun <T> enqueueWithRetry(call: Call<T>, callback: MyConnectionCallback<T>) {
        Timber.e("Enqueuing connection")
        val managedCallback: ManagedConnectionCallback<T> =
            ManagedConnectionCallbackRetry(this, call, callback)
        mConnections.add(managedCallback)
        call.enqueue(managedCallback)
    }

    /**
     * This call is blocking. Do not call from UI thread
     */
    fun <T> execute(call: Call<T>, timeMillis: Long): T? {
        // Waits up to timeMillis, then returns whatever the callback holds. A timeout does not
        // cancel the call, which stays tracked and may still finish later.
        val latch = CountDownLatch(1)
        val blockingSyncConnection = BlockingConnectionCallback<T>(latch)
        enqueue<T>(call, blockingSyncConnection)
        return try {
            latch.await(timeMillis, TimeUnit.MILLISECONDS)
            val res = blockingSyncConnection.getResult()
            res
        } catch (e: InterruptedException) {
            e.printStackTrace()
            null
        }
    }

    @Throws(
        IOException::class
    )
    /**
     * Runs on the calling thread without tracking, so the call is never paused, retried or renewed
     * on 403. Retrofit gives a null body for non-2xx responses, which makes this return null;
     * bytes() reads and closes the whole body. Network IOException propagates to the caller.
     */
    fun executeSync(call: Call<ResponseBody>): ByteArray? {
        var body: ResponseBody? = null
        try {
            body = call.execute().body()
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
        return body?.bytes()
    }

    /**
     * This call is blocking. Do not call from UI thread
     */
    fun <T> executeWithRetry(call: Call<T>, timeMillis: Long): T? {
        // Like execute, but IOException failures keep retrying every 5 s even after the wait ends.
        val latch = CountDownLatch(1)
        val blockingCallback = BlockingConnectionCallback<T>(latch)
        enqueueWithRetry<T>(call, blockingCallback)
        return try {
            latch.await(timeMillis, TimeUnit.MILLISECONDS)
            val res = blockingCallback.getResult()
            res
        } catch (e: InterruptedException) {
            e.printStackTrace()
            null
        }
    }

    internal fun onConnectionDone(connection: ManagedConnectionCallback<*>) {
        // Removal fails when the callback was already untracked, for example by a pause or cancel
        // racing with the response.
        if (!mConnections.remove(connection)) Timber.e("The connection list did not contain the connections")
    }

    /**
     * The listener hears every broadcast, but calls resume only while waiting. The receiver is
     * dropped first, so the flag is false and the unregister inside resumeCalls does nothing.
     */
    override fun onNetworkAvailability(availability: NetworkAvailability) {
        if (mConnectionListener != null) {
            if (!availability.isAvailable) mConnectionListener!!.onConnectionFailed() else mConnectionListener!!.onConnectionSuccessful()
        }
        if (availability.isAvailable && mWaitingConnectionStatus) {
            setConnectivityReceiverStatus(false)
            BusSingleton.getInstance().post(ConnectionStatus(false))
            resumeCalls()
        }
    }

    /**
     * Posted on the bus: true when the manager starts waiting for connectivity, false when the
     * network returns.
     */
    class ConnectionStatus(val isWaitingConnection: Boolean)

    fun pauseConnections() {
        /**
         * Releasing the receiver first means a paused manager does not resume calls by itself when
         * the network returns.
         */
        setConnectivityReceiverStatus(false)
        /**
         * Each connection is saved and then cancelled, so its onFailure returns early and
         * schedules no retry of its own.
         */
        mPausedConnections.addAll(mConnections)
        for (connection in mConnections) connection.cancel()
        /**
         * Paused callbacks are now re-enqueued only by resumeCalls, each as a clone through
         * retryConnection.
         */
        mConnections.clear()
    }

    fun resumeCalls() {
        setConnectivityReceiverStatus(false)
        // Each paused callback posts an immediate retry on its own handler, so the re-enqueue
        // happens after this loop returns.
        for (connection in mPausedConnections) connection.retryConnection()
        mPausedConnections.clear()
    }

    /**
     * Matches the wrapped callback's exact class, so subclasses are left alone; both live and
     * paused calls are cancelled.
     */
    fun cancelConnections(clazz: Class<out MyConnectionCallback<*>>) {
        cancelConnections(clazz, mConnections)
        cancelConnections(clazz, mPausedConnections)

        if (mConnections.isEmpty()) setConnectivityReceiverStatus(false)
    }

    private fun cancelConnections(
        c: Class<out MyConnectionCallback<*>>,
        connections: MutableCollection<ManagedConnectionCallback<*>>
    ) {
        // Both lists passed here are copy-on-write, so removing while looping is allowed and the
        // loop still sees every original entry.
        for (connection in connections) {
            if (connection.wrappedCallback.javaClass == c) {
                connection.cancel()
                connections.remove(connection)
                Timber.d(
                    "Cancelling by class: " + connection.wrappedCallback
                )
            }
        }
    }

    fun setConnectionListener(connectionListener: ConnectionListener) {
        mConnectionListener = connectionListener
    }

    /**
     * True from when an offline failure registers the receiver until the network returns or the
     * manager is paused or emptied.
     */
    fun waitingOnlineStatus(): Boolean {
        return mWaitingConnectionStatus
    }

    companion object {
        /**
         * Shared by every ConnectionsManager instance and only touched under the lock, so one
         * token request serves all of them.
         */
        private var tokenPromise: Promise<String, Exception, *>? = null
        private val firebaseTokenGetterLock = Any()
    }
}
