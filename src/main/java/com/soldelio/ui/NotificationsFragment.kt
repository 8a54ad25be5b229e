/*
 * Shows the user's notifications and news in one RecyclerView, filled by two loaders whose
 * listener callbacks move all UI work onto the UI thread. onStart creates a notification loader
 * and a news loader, and rebuilds the news loader each time the observed country changes; it also
 * starts a redraw that repeats every minute. onStop stops both loaders, the observer and the
 * redraw. A Notification or news id in the activity's launch intent opens a detail dialog. A news
 * id that has not loaded yet is held in pendingNewsId until listenerNews finds it, and
 * pendingNewsViewed stops the intent from opening it a second time.
 */
package com.soldelio.ui

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.soldelio.R
import com.soldelio.data.CurrentCountryViewModel
import com.soldelio.data.News
import com.soldelio.data.Notification
import com.soldelio.data.adapter.NotificationsLoaderAdapter
import com.soldelio.data.adapter.ObjectViewHolder
import com.soldelio.lib.FirebaseLoggingHelper
import com.soldelio.lib.LzPreferences
import com.soldelio.lib.MyFirebaseMessagingService
import com.soldelio.lib.databasehelper.FirebaseDatabaseHelper
import com.soldelio.lib.databasehelper.NewsHelper
import com.soldelio.lib.databasehelper.NotificationsHelper
import com.soldelio.lib.databasehelper.ObjectListListener
import org.parceler.Parcels

class NotificationsFragment: BaseLzFragment(), ObjectViewHolder.IlistClickListener,
    ObjectViewHolder.IlistLongClickListener {

    companion object {
        /**
         * Interval in milliseconds between list redraws: 60000 ms is one minute, used for both the
         * first delay and each repost.
         */
        private const val TIME_UPDATE_RATE: Long = 60000
        /**
         * Intent extras key for a Parcels-wrapped Notification; the news variant uses the literal
         * key "news_id" instead.
         */
        const val INTENT_EXTRA_NOTIFICATION = "notification"
    }

    private val currentCountryViewModel: CurrentCountryViewModel by activityViewModels()

    private var mRecyclerView: RecyclerView? = null
    private var adapter: NotificationsLoaderAdapter? = null

    private var mProgressBar: ProgressBar? = null
    private var handler: Handler? = null
    /**
     * News id taken from the intent that the adapter did not hold yet; listenerNews clears it once
     * a loaded item matches.
     */
    private var pendingNewsId: String? = null
    /**
     * Set once an item from the intent has been opened and never reset here, so one fragment
     * instance opens the intent's item at most once.
     */
    private var pendingNewsViewed = false

    private var newsLoader: NewsHelper.NewsLoader? = null
    private var notificationLoader: NotificationsHelper.NotificationLoader? = null

    private val listenerNotif: ObjectListListener<Notification> =
        object : ObjectListListener<Notification> {
            // The empty view is shown only when this load is empty and the adapter holds no items,
            // so an empty notification load leaves already shown news visible.
            override fun onObjectLoaded(loadedList: List<Notification>?) {
                val loadedObject = loadedList ?: emptyList()
                lzActivity?.runOnUiThread {
                    // Callbacks can arrive after the fragment is detached or its view is
                    // destroyed; both guards skip the UI work in that case.
                    if (!isAdded) return@runOnUiThread
                    val view: View = this@NotificationsFragment.view ?: return@runOnUiThread
                    mProgressBar!!.visibility = View.GONE

                    if (loadedObject.isEmpty() && adapter!!.itemCount == 0) {
                        view.findViewById<View>(android.R.id.empty).visibility = View.VISIBLE
                        mRecyclerView!!.visibility = View.GONE
                        return@runOnUiThread
                    }
                    view.findViewById<View>(android.R.id.empty).visibility = View.GONE
                    mRecyclerView!!.visibility = View.VISIBLE
                    adapter!!.setNotificationList(loadedObject)

                    // cancel all loaded notifications currently in the tray, except the unseens
                    val toRemove = loadedObject.filter { it.isSeen }.map { it.id }
                    MyFirebaseMessagingService.removeSystemTrayNotifications(context!!, toRemove)
                }
            }
        }

    private val listenerNews: ObjectListListener<News> =
        object : ObjectListListener<News> {

            override fun onObjectLoaded(loadedList: List<News>?) {
                val loadedObject = loadedList ?: emptyList()
                lzActivity?.runOnUiThread {
                    if (!isAdded) return@runOnUiThread
                    val view: View = this@NotificationsFragment.view ?: return@runOnUiThread

                    mProgressBar!!.visibility = View.GONE

                    if (loadedObject.isEmpty() &&
                        adapter!!.itemCount == 0) {
                        view.findViewById<View>(android.R.id.empty).visibility = View.VISIBLE
                        mRecyclerView!!.visibility = View.GONE
                        return@runOnUiThread
                    }
                    view.findViewById<View>(android.R.id.empty).visibility = View.GONE
                    mRecyclerView!!.visibility = View.VISIBLE


                    // Preferences are read for each load, so a region or city change applies on
                    // the next news delivery.
                    val preferences = LzPreferences(requireContext())
                    adapter!!.setNewsList(
                        loadedObject.filter {
                            // Because && binds tighter than ||, this keeps news with neither
                            // region nor city, news for the current region with no city, and news
                            // for the current region and city; news for the current region but
                            // another city is dropped.
                            it.region == null && it.city == null ||
                                    it.region == preferences.currentRegion &&
                                    it.city == null ||
                                    it.region == preferences.currentRegion &&
                                    it.city == preferences.currentCity
                        }
                    )

                    // Open the news referenced in the launching intent
                    if (pendingNewsId != null) {
                        synchronized(pendingNewsId!!) {
                            // The pending id is looked up in the full loaded list, not in the
                            // filtered list passed to the adapter.
                            val news = loadedObject.find { it.id == pendingNewsId }
                            if (news != null) {
                                // Cleared before the dialog opens, so a later reload of news does
                                // not open it again.
                                pendingNewsId = null
                                openNewContentFragment(NotificationDetailDialog.makeInstance(news))
                                pendingNewsViewed = true
                            }
                        }
                    }
                }
            }
        }

    /**
     * A Notification extra takes priority and returns right after opening. A news id opens at once
     * if the adapter already has that item; otherwise it is deferred to listenerNews through
     * pendingNewsId.
     */
    private fun openNotificationFromArgs() {
        activity?.intent?.extras?.let { extras ->

            extras.getParcelable<Parcelable>(INTENT_EXTRA_NOTIFICATION)?.let {
                openNewContentFragment(NotificationDetailDialog.makeInstance(Parcels.unwrap<Notification>(it)))
                pendingNewsViewed = true
                return
            }

            val newsId = extras.getString("news_id")
            if (newsId != null) {
                val news = adapter?.getItemById(newsId)
                if (news != null) {
                    openNewContentFragment(NotificationDetailDialog.makeInstance(news))
                    pendingNewsViewed = true
                } else {
                    pendingNewsId = newsId
                }
            }
        }
    }

    override fun listClicked(v: View, o: Any?, position: Int) {
        // Taps open a detail dialog only for Notification items; other item types are ignored
        // here.
        if (o !is Notification)
            return
        openNewContentFragment(NotificationDetailDialog.makeInstance(o))

    }

    override fun listLongClicked(v: View, o: Any?, position: Int) {
        showDeleteNotificationDialog(o as Notification)
    }

    /**
     * On confirmation, logs the removal and then deletes the notification by id through the
     * database helper; the adapter is not changed here.
     */
    private fun showDeleteNotificationDialog(n: Notification) {
        val context: Context = getContext() ?: return
        val title = n.title
        val id = n.id

        // The message resource is formatted with the notification's title as its argument.
        val msg = String.format(getString(R.string.delete_notification_dialog_message), title)
        AlertDialog.Builder(context)
            .setTitle(R.string.delete_notification_dialog_title)
            .setMessage(msg)
            .setPositiveButton(R.string.button_ok_text) { _, _ ->
                FirebaseLoggingHelper(context).logNotificationRemoved(n)
                FirebaseDatabaseHelper().notificationsHelper.removeUserNotification(id)
            }
            .setNegativeButton(R.string.btn_cancel) { dialog, _ -> dialog.cancel() }
            .create().show()

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.notifications)
        // Bound to the creating thread's looper, or to the main looper if that thread has none; it
        // carries the periodic redraw.
        handler = Handler(Looper.myLooper() ?: Looper.getMainLooper())
        setExplorationFeatures(BaseLzActivity.EXPLORATION_FEATURE_ALL, false)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view: View = inflater.inflate(R.layout.fragment_notifications, container, false)
        mRecyclerView = view.findViewById(R.id.recycler_view)
        mRecyclerView!!.apply {
            layoutManager = LinearLayoutManager(this@NotificationsFragment.context)
            addItemDecoration(DividerItemDecoration(requireContext(),
                DividerItemDecoration.VERTICAL))

            setHasFixedSize(true)
        }

        // Starts empty, with this fragment as both the click and the long-click listener; the
        // loader listeners fill it later.
        adapter = NotificationsLoaderAdapter(mutableListOf(),
            this,
            this)
        mRecyclerView!!.adapter = adapter
        mProgressBar = view.findViewById(R.id.progress_bar)
        return view
    }

    override fun onResetView() {
        super.onResetView()
        // When the view is reset, an intent item not yet viewed is opened; otherwise the list
        // scrolls back to the top.
        if (activity?.intent?.extras?.let { it.containsKey(INTENT_EXTRA_NOTIFICATION)
                        || it.containsKey("news_id") } == true
            && !pendingNewsViewed) {
            openNotificationFromArgs()
        } else {
            mRecyclerView!!.scrollToPosition(0)
        }
    }

    override fun onStart() {
        super.onStart()

        // A new loader is created on each start and stopped in onStop.
        notificationLoader = FirebaseDatabaseHelper().notificationsHelper.loader()

        val iso = currentCountryViewModel.country.value?.iso2Code

        // Each country emission stops the previous news loader before building one for the new
        // country code, so only one news loader feeds listenerNews.
        currentCountryViewModel.country.observe(viewLifecycleOwner) { representedCountry ->
            newsLoader?.stopUpdates()

            newsLoader = FirebaseDatabaseHelper().newsHelper
                .loader(requireContext(), representedCountry.iso2Code)
            newsLoader?.registerListener(listenerNews)
        }

        notificationLoader!!.registerListener(listenerNotif)

        // Refresh the list items periodically
        handler!!.postDelayed(object: Runnable {
            override fun run() {
                adapter!!.notifyDataSetChanged()
                handler!!.postDelayed(this, TIME_UPDATE_RATE)
            }
        }, TIME_UPDATE_RATE)

        // Repeats the intent check from onResetView, so the item can open on start without waiting
        // for a view reset.
        if (activity?.intent?.extras?.let { it.containsKey(INTENT_EXTRA_NOTIFICATION)
                        || it.containsKey("news_id") } == true
                    && !pendingNewsViewed) {
            openNotificationFromArgs()
        }
    }

    override fun onStop() {
        super.onStop()

        notificationLoader?.stopUpdates()
        // Matches the observe call in onStart, so each start adds exactly one country observer.
        currentCountryViewModel.country.removeObservers(viewLifecycleOwner)
        newsLoader?.stopUpdates()
        // A null token removes every pending callback and message, which ends the self-reposting
        // redraw.
        handler?.removeCallbacksAndMessages(null)
    }

}
