/*
 * Shows one notification or news item in a full-screen fragment: title, body, optional image, a
 * link button and a list of properties. onStart picks the content source. Branch metadata in the
 * arguments opens a child loading dialog that calls back onNewsLoaded. Otherwise the parceled
 * argument is read as News, and on failure as a plain Notification whose properties are streamed
 * from Firebase Realtime Database by a listener added in onStart and removed in onStop. All
 * display goes through loadViewWithNews and createPropertiesContainer on the UI thread. Sharing
 * builds a Branch object on first use, and survey results arrive through onActivityResult.
 */
package com.soldelio.ui

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.DividerItemDecoration
import com.fasterxml.jackson.core.type.TypeReference
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.soldelio.R
import com.soldelio.data.BranchPlaceSharingMetadata
import com.soldelio.data.LzProperty
import com.soldelio.data.News
import com.soldelio.data.Notification
import com.soldelio.lib.FirebaseLoggingHelper
import com.soldelio.lib.LzCountlyAnalytics
import com.soldelio.lib.databasehelper.FirebaseDatabaseHelper
import com.soldelio.lib.glide.GlideApp
import com.soldelio.lib.parsing.LzObjectMapper
import com.soldelio.ui.infocomponent.PropertiesComponent
import io.branch.referral.util.ShareSheetStyle
import io.branch.indexing.BranchUniversalObject
import io.branch.referral.Branch
import io.branch.referral.BranchError
import io.branch.referral.SharingHelper
import io.branch.referral.util.ContentMetadata
import io.branch.referral.util.LinkProperties
import java.io.Serializable
import org.parceler.Parcels
import timber.log.Timber

class NotificationDetailDialog : BaseLzFragment(),
                                 LoadingNewsProgressDialog.OnNewsLoadedListener,
                                 Serializable {
    //region ATTRIBUTES
    private var mDismissListener: DialogInterface.OnDismissListener? = null
    /**
     * When non-null, onStart loads the news through the Branch loading dialog and ignores any
     * parceled notification.
     */
    private var newsSharingMetadata: BranchPlaceSharingMetadata? = null
    /**
     * Built on the first share by contentLoaded and reused on later shares.
     */
    private var branchUniversalObject: BranchUniversalObject? = null
    /**
     * Kept across recreation through onSaveInstanceState and used as the key under
     * answered_surveys when a survey result comes back.
     */
    private var surveyNumber = 0
    private val firebaseRef: FirebaseDatabase = FirebaseDatabase.getInstance()

    /**
     * Set only on the plain-Notification path in onStart; removeFirebaseListener nulls it, so a
     * second removal does nothing.
     */
    private var propertiesListener: ValueEventListener? = null
    /**
     * Created in onCreateView only when a context exists; every later use goes through ?. so a
     * null component just skips property display.
     */
    private var propertiesComponent: PropertiesComponent? = null
    /**
     * Set only on the News paths and read by sharing for the id and title; notificationToShow is
     * what is actually displayed.
     */
    private var notification: Notification? = null
    private var notificationToShow: Notification? = null
    /**
     * Assigned in loadViewWithNews; until then showUrl has no button to configure and does
     * nothing.
     */
    private var tvLink: Button? = null
    //endregion

    //region LIFECYCLE

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is DialogInterface.OnDismissListener) {
            mDismissListener = context
        } else {
            Timber.e(
                    "Parent activity does not implement OnDismissListener")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Stretches the host activity's window to full size, and setHasOptionsMenu makes
        // onCreateOptionsMenu run for the share button.
        activity?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // A restored survey number is read back, and Branch metadata is read from the arguments
        // on every creation, including after recreation.
        if (savedInstanceState != null && savedInstanceState.containsKey("surveyNumber")) {
            surveyNumber = savedInstanceState.getInt("surveyNumber")
        }
        if (arguments?.containsKey(ARG_BRANCH_METADATA) == true) {
            newsSharingMetadata = requireArguments().getSerializable(ARG_BRANCH_METADATA) as BranchPlaceSharingMetadata
        }
        else {
            Timber.d("No available event to open from branch")
        }

        // Inflated without a parent, so the root view's layout_ attributes from the XML are not
        // applied.
        val view = inflater.inflate(R.layout.dialog_notification_detail,
                null)

        val context = this.context
        if (context != null) {
            val linearLayout = view.findViewById<LinearLayout>(R.id.linear_layout)
            val properties = PropertiesComponent(context)
            val layoutParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT)
            properties.setLayoutParams(layoutParams)
            // Stops the list rows from taking focus, so focus can stay on the title requested in
            // loadViewWithNews.
            properties.descendantFocusability =
                ViewGroup.FOCUS_BLOCK_DESCENDANTS

            linearLayout.addView(properties)
            val decor = DividerItemDecoration(
                context,
                DividerItemDecoration.VERTICAL
            )
            properties.propertiesList.addItemDecoration(decor)

            propertiesComponent = properties
        }

        return view
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("surveyNumber", surveyNumber)
    }

    override fun onStart() {
        super.onStart()

        setTitle(R.string.notifications)

        // The Branch path takes priority; the parceled argument is only read when no metadata was
        // passed.
        if (newsSharingMetadata != null) {
            loadNewsFromBranch()
        } else {
            val view = requireView()
            try {
                // Assigning to a non-null News throws if the parcel holds another Notification
                // type or nothing, and the catch then handles it as a plain Notification.
                val news: News = Parcels.unwrap(arguments?.getParcelable(NOTIFICATION))
                this.notificationToShow = news
                this.notification = news

                // News items carry their properties inline, so no Firebase listener is needed on
                // this path.
                FirebaseDatabaseHelper().newsHelper.setNewsAsSeen(news)
                createPropertiesContainer(news.properties)
            } catch (e: Exception) {
                // Only this branch leaves this.notification unset; the shown notification is
                // notificationToShow.
                val notification: Notification? = Parcels.unwrap(arguments?.getParcelable(NOTIFICATION))
                this.notificationToShow = notification
                if (notification != null) {
                    FirebaseDatabaseHelper().notificationsHelper.setNotificationAsSeen(notification)
                }

                this.notificationToShow?.let {
                    val refPropertyId = it.property_id
                    if (refPropertyId != null) {
                        // A value listener fires with the current data and again on every later
                        // change, so the property list is rebuilt each time.
                        val propertiesListener = object : ValueEventListener {
                            override fun onCancelled(p0: DatabaseError) {
                                removeFirebaseListener(refPropertyId)
                            }

                            override fun onDataChange(dataSnapshot: DataSnapshot) {

                                // An empty or missing node returns early and leaves whatever list
                                // is already shown.
                                if (!dataSnapshot.exists() || !dataSnapshot.hasChildren()) {
                                    return
                                }

                                // Each child becomes a property map that also carries its key as "id"
                                val snapshotMap = dataSnapshot.children
                                        .map {
                                            // A child that is not a map gives null and is dropped.
                                            // Example: key "p1" with {name=x} becomes {name=x,
                                            // id=p1}; plus replaces any existing "id" entry.
                                            val item = it.value as? Map<String, Any?>
                                            return@map item?.plus(Pair("id", it.key))?.toMap()
                                        }
                                        .mapNotNull { it }

                                val propertiesList = snapshotMap.map {
                                    try {
                                        // A map that does not fit LzProperty throws
                                        // IllegalArgumentException; that entry is dropped and the
                                        // rest are still shown.
                                        return@map LzObjectMapper
                                                .getInstance()
                                                .convertValue(it, object : TypeReference<LzProperty>() {})
                                    } catch (e: IllegalArgumentException) {
                                        e.printStackTrace()
                                        return@map null
                                    }
                                }
                                        .filterNotNull()

                                createPropertiesContainer(propertiesList)
                            }
                        }
                        // For property_id "42" the path is "notifications_properties/42";
                        // removeFirebaseListener builds the same string, so the two must stay in
                        // step.
                        firebaseRef.getReference("$notificationsPropertiesPath$refPropertyId")
                                .addValueEventListener(propertiesListener)
                        // Stored so onStop can detach it; each onStart adds a new listener and
                        // each onStop removes it, which keeps them paired.
                        this.propertiesListener = propertiesListener
                    }
                }
            }
            // Reached both after the News path and after the fallback.
            val notification = this.notificationToShow
            if (notification != null) {
                loadViewWithNews(notification, view)
            } else {
                val message = "Trying to load null notification"
                Timber.d(message)
                // Reported to analytics as a non-fatal throwable, and the view stays empty.
                LzCountlyAnalytics.getInstance().recordThrowable(IllegalStateException(message))
            }
        }
    }

    override fun onStop() {
        // On the News paths no listener was stored, so this call finds none and does nothing.
        notificationToShow?.property_id?.let { removeFirebaseListener(it) }
        super.onStop()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) { // Check which request we're responding to
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RC_WEBVIEW) { // Make sure the request was successful
            if (resultCode == Activity.RESULT_OK) {
                // Saving survey as completed over Firebase
                val db = FirebaseDatabase.getInstance()
                val user = FirebaseAuth.getInstance().currentUser
                // The non-null assertion throws if no user is signed in. With uid "u1" and
                // surveyNumber 3 the value is written at "/users/u1/answered_surveys/3".
                val surveyRef = db.getReference("/users/" + user!!.uid + "/answered_surveys/" + surveyNumber)
                surveyRef.setValue(true)
                Toast.makeText(activity, R.string.survey_finish, Toast.LENGTH_SHORT)
                        .show()
                // Reads the url again from the original argument, not from notificationToShow, and
                // shows the link button when it is non-blank.
                val n: Notification = Parcels.unwrap(arguments?.getParcelable(NOTIFICATION))
                setLinkVisibilityEventListener(n.url)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu,
                                     inflater: MenuInflater) {
        inflater.inflate(R.menu.fragment_notification_menu,
                menu)

        // If the menu has no share item, this returns before super is called.
        val shareItem = menu.findItem(R.id.share) ?: return
        shareItem.actionView?.findViewById<ImageButton>(R.id.share_news_button)?.let {
            it.setOnClickListener {
                shareNews()
                context?.let { context: Context ->
                    val news: News? = (notificationToShow as? News)
                    if (news != null) {
                        FirebaseLoggingHelper(context).logNewsShare(news)
                    }
                }
            }
        }

        super.onCreateOptionsMenu(menu,
                inflater)
    }
    //endregion

    //region OTHER METHODS
    private fun createPropertiesContainer(propertiesList: List<LzProperty>) {
        // Needs an attached lzActivity, otherwise nothing is rendered. Listener updates call this
        // repeatedly, so clear runs before initialize on every call.
        lzActivity?.runOnUiThread {
            propertiesComponent?.let {
                it.baseFragment = this
                it.clear()
                it.initialize(propertiesList)
            }
        }
    }

    private fun loadNewsFromBranch() {
        // Does nothing when no metadata was passed.
        val newsSharingMetadata = newsSharingMetadata ?: return

        // The loading dialog is a child of this fragment and reports back through onNewsLoaded.
        LoadingNewsProgressDialog.makeInstance(newsSharingMetadata, this)
                .show(childFragmentManager, "LOADING_NEWS")
    }

    private fun loadNewsInfo(news: News) {
        // Both fields are set so that display and sharing see the same item.
        notificationToShow = news
        notification = news
        val view = requireView()
        createPropertiesContainer(news.properties)
        loadViewWithNews(notificationToShow as News, view)
    }

    private fun loadViewWithNews(notification: Notification, view: View) {
        lzActivity?.runOnUiThread {
            view.findViewById<TextView>(R.id.title)?.apply {
                text = notification.title
                // Blank text hides the view, so no empty gap is left.
                visibility = if (this.text?.isNotBlank() == true) View.VISIBLE else View.GONE
                requestFocus()
            }

            view.findViewById<TextView>(R.id.body)?.apply {
                text = notification.body
                visibility = if (this.text?.isNotBlank() == true) View.VISIBLE else View.GONE
            }

            tvLink = view.findViewById(R.id.link)

            val imageView = view.findViewById<ImageView>(R.id.image_content)
            // A null or empty URL hides the image view, so no stale image stays on screen.
            if (notification.imageURL?.isNotEmpty() == true) {
                GlideApp.with(requireContext())
                        .load(notification.imageURL)
                        .into(imageView)
                imageView.visibility = View.VISIBLE
            } else {
                imageView.visibility = View.GONE
            }

            FirebaseLoggingHelper(requireContext()).logNotificationWatched(notification)
            // The link button is only configured for a non-blank url; otherwise it keeps the
            // visibility set in the layout.
            setLinkVisibilityEventListener(notification.url)
        }
    }

    private fun removeFirebaseListener(refPropertyId: String) {
        // Does nothing if no listener is stored; nulling it afterwards makes repeated calls
        // harmless.
        propertiesListener?.apply {
            firebaseRef.getReference("$notificationsPropertiesPath$refPropertyId")
                    .removeEventListener(this)
            propertiesListener = null
        }
    }

    private fun setLinkVisibilityEventListener(url: String?) {
        if (url.isNullOrBlank()) {
            return
        }

        showUrl(url)
    }

    private fun shareNews() {
        val context = this.context ?: return
        // A null notification gives an empty id, which leads to the canonical id "news_id_".
        val id = notification?.id.orEmpty()
        Timber.e("ShareNews: response succeeded")
        // The Branch object is built lazily on the first tap; the toast covers the case where it
        // is still missing after building.
        if (branchUniversalObject == null) {
            contentLoaded(id)

            if (branchUniversalObject == null) {
                Toast.makeText(context, R.string.error_unknown, Toast.LENGTH_SHORT)
                        .show()

                return
            }
        }

        val linkProperties = LinkProperties().setFeature("sharing")
        // A null title becomes the string "null". Titles longer than 25 characters keep their
        // first 24 plus an ellipsis, so a 30-character title becomes 25 characters. A title of
        // exactly 25 characters is kept as it is.
        var placeName = notification?.title.toString()
        placeName = when {
            placeName.isEmpty() -> getString(R.string.share_branch_title_default)
            placeName.length > 25 -> "${placeName.substring(0, 24)}…"
            else -> placeName
        }
        val placeInformationMessage = getString(R.string.share_branch_message_body)
        val ss = ShareSheetStyle(context, placeName, placeInformationMessage)
                .setCopyUrlStyle(
                        android.R.drawable.ic_menu_send,
                        R.string.share_branch_copy_link,
                        R.string.share_branch_link_added_to_clipboard
                )
                .setMoreOptionStyle(android.R.drawable.ic_menu_search, R.string.share_branch_show_more)
                .addPreferredSharingOption(SharingHelper.SHARE_WITH.WHATS_APP)
                .addPreferredSharingOption(SharingHelper.SHARE_WITH.FACEBOOK)
                .addPreferredSharingOption(SharingHelper.SHARE_WITH.EMAIL)
                .addPreferredSharingOption(SharingHelper.SHARE_WITH.MESSAGE)
                .addPreferredSharingOption(SharingHelper.SHARE_WITH.TWITTER)
        // The share sheet opens only while the fragment is attached to an activity.
        activity?.let {
            branchUniversalObject?.showShareSheet(it, linkProperties, ss,
                    object : Branch.BranchLinkShareListener {
                        override fun onShareLinkDialogLaunched() {
                            Timber.d("Branch launched")
                        }

                        override fun onShareLinkDialogDismissed() {}
                        override fun onLinkShareResponse(sharedLink: String?, sharedChannel: String?, error: BranchError?) {
                            // A null error is logged with the fixed fallback text.
                            val errorMessage = error?.message ?: " Error en branch"
                            Timber.e("Branch error: $errorMessage")
                        }

                        override fun onChannelSelected(channelName: String) {}
                    })
        }
    }

    /**
     * A tap opens the url with ACTION_VIEW in whatever app handles it.
     */
    private fun showUrl(url: String) {
        tvLink?.let { link ->
            link.setOnClickListener { v: View? ->
                val urlSend = Uri.parse(url)
                startActivity(Intent(Intent.ACTION_VIEW, urlSend))
            }

            link.visibility = View.VISIBLE
        }
    }

    /**
     * For postId "abc" the metadata path is "news/abc" and the canonical id is "news_id_abc". The
     * object is registered as viewed and set to public indexing. The result tells shareNews
     * whether an object now exists.
     */
    private fun contentLoaded(postId: String): Boolean {
        val contentMetadata = ContentMetadata()
        contentMetadata.addCustomMetadata("action", "newsShare")
        contentMetadata.addCustomMetadata("news_id", postId)
        contentMetadata.addCustomMetadata("path", "news/$postId")
        branchUniversalObject = BranchUniversalObject()
                .setCanonicalIdentifier("news_id_$postId")
                .setTitle(notification?.title.toString())
                .setContentDescription(getString(R.string.share_branch_message_body))
                .setContentMetadata(contentMetadata)
        branchUniversalObject?.registerView()
        branchUniversalObject?.setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
        return branchUniversalObject != null
    }
    //endregion

    override fun onNewsLoaded(news: News) {
        // Called by LoadingNewsProgressDialog once the shared news arrives; logs the open, then
        // renders it through the same path as a parceled News item.
        val context = requireContext()
        FirebaseLoggingHelper(context).logOpenedSharedNews(news)
        loadNewsInfo(news = news)
    }

    companion object {
        private const val NOTIFICATION = "NOTIFICATION"
        private const val SURVEY_URL_ES = "https\\:\\/\\/app\\.example\\/encuesta(.*)"
        private const val SURVEY_URL_EN = "https\\:\\/\\/app\\.example\\/form(.*)"
        /**
         * Request code that onActivityResult checks before recording a finished survey.
         */
        const val RC_WEBVIEW = 1
        private const val ARG_BRANCH_METADATA = "branch_metadata"

        /**
         * The notification is wrapped with Parceler; onStart and onActivityResult unwrap it from
         * the same key.
         */
        fun makeInstance(notification: Notification): NotificationDetailDialog {
            val args = Bundle()
            args.putParcelable(NOTIFICATION, Parcels.wrap(notification))

            val fragment = NotificationDetailDialog()
            fragment.arguments = args
            return fragment
        }

        /**
         * Returns only the arguments Bundle; the caller must attach it to a fragment so
         * onCreateView can find the metadata.
         */
        fun makeInstanceArguments(newsSharingMetadata: BranchPlaceSharingMetadata): Bundle {
            return Bundle().apply {
                putSerializable(ARG_BRANCH_METADATA, newsSharingMetadata)
            }
        }
    }
}

/**
 * Prefix shared by the code that adds and the code that removes the properties listener, so both
 * use the same reference.
 */
const val notificationsPropertiesPath = "notifications_properties/"
