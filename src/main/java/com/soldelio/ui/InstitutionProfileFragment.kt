/*
 * Shows an institution's profile screen: name, category, description, icon, links to its offices
 * and services, a properties list, an optional YouTube video, and a share button that builds a
 * Branch link. Arguments arrive either as a Parceler-wrapped Institution from makeInstance or as
 * Branch link metadata from makeInstanceArguments, and onCreate picks the source or pops the
 * fragment. On each onStart the screen is filled straight from the institution, or a
 * LoadingInstitutionsProgressDialog fetches it from the metadata and calls back
 * onInstitutionsLoaded, which fills it the same way. Rx work started while filling is held in
 * compositeDisposable and cleared in onStop, along with the properties and video components.
 */
package com.soldelio.ui

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import com.soldelio.R
import com.soldelio.data.BranchPlaceSharingMetadata
import com.soldelio.data.LzProperty
import com.soldelio.data.Multimedia
import com.soldelio.data.web.Institution
import com.soldelio.lib.FirebaseLoggingHelper
import com.soldelio.lib.SoldelioUtils
import com.soldelio.lib.LzCountlyAnalytics
import com.soldelio.lib.glide.GlideApp
import com.soldelio.lib.glide.GlideRequests
import com.soldelio.ui.infocomponent.InstitutionInfoComponent
import com.soldelio.ui.infocomponent.PropertiesComponent
import com.soldelio.ui.infocomponent.YouTubeCompositeView
import io.branch.indexing.BranchUniversalObject
import io.branch.referral.Branch
import io.branch.referral.BranchError
import io.branch.referral.SharingHelper
import io.branch.referral.util.ContentMetadata
import io.branch.referral.util.LinkProperties
import io.branch.referral.util.ShareSheetStyle
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.addTo
import io.reactivex.rxjava3.kotlin.subscribeBy
import org.parceler.Parcels
import timber.log.Timber
import java.io.Serializable
import java.util.Locale
import kotlin.math.roundToInt

class InstitutionProfileFragment : BaseLzFragment(), LoadingInstitutionsProgressDialog.OnInstitutionsLoadedListener, Serializable {
    /**
     * Saved in onSaveInstanceState and restored in onCreate, so a recreated fragment does not log
     * the institution view a second time.
     */
    private var wasEventNotified = false

    private var firebaseLoggingHelper: FirebaseLoggingHelper? = null

    private var institution: Institution? = null
    /**
     * Set only when the fragment was opened from a Branch link; onStart then loads the institution
     * through the progress dialog instead of using it directly.
     */
    private var institutionSharingMetadata: BranchPlaceSharingMetadata? = null

    /**
     * Kept from onCreateOptionsMenu so buildMenuOptions can look up the share item.
     */
    private var menu: Menu? = null

    private var yt: YouTubeCompositeView? = null
    private var imageView: ImageView? = null

    private var tvName: TextView? = null
    private var tvCategory: TextView? = null
    private var tvDescription: TextView? = null
    private var propertiesComponent: PropertiesComponent? = null

    /**
     * Built by contentLoaded on the first share and reused for later shares.
     */
    private var branchUniversalObject: BranchUniversalObject? = null

    private val compositeDisposable = CompositeDisposable()

    /**
     * Runs on every start, not just the first, so the screen is refilled each time the fragment
     * becomes visible; the metadata check picks where the institution comes from.
     */
    override fun onStart() {
        super.onStart()

        if (institutionSharingMetadata != null) {
            loadFromBranch()
        } else {
            loadInstitutionInfo()
        }
    }

    override fun onStop() {
        // Clearing first cancels a pending multimedia lookup, so its success callback cannot touch
        // the video component after stop; clear, unlike dispose, leaves the container usable for
        // the next onStart.
        compositeDisposable.clear()

        propertiesComponent?.clear()
        yt?.clear()

        super.onStop()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTitle("")
        val context = requireContext()
        firebaseLoggingHelper = FirebaseLoggingHelper(context)

        setHasOptionsMenu(true)

        // A wrapped institution takes precedence over Branch metadata; with neither key, or with
        // no arguments at all, the fragment pops itself and returns before the saved state or
        // logging steps run.
        arguments?.apply {
            if (containsKey(ARG_INSTITUTION)) {
                // The safe cast turns a missing or differently typed wrapped value into null,
                // which is then treated like a missing argument.
                institution = Parcels.unwrap<Any?>(getParcelable<Parcelable>(ARG_INSTITUTION)) as? Institution
                if (institution == null) {
                    popThis()
                    return
                }
            } else if (containsKey(ARG_BRANCH_METADATA)) {
                // Obtain arguments from the Branch link
                val metadata = requireArguments().getSerializable(ARG_BRANCH_METADATA)
                    as BranchPlaceSharingMetadata
                institutionSharingMetadata = metadata

            } else {
                // nothing to do, pop
                popThis()
                return
            }
        } ?: run {
            // nothing to do, pop
            popThis()
            return
        }

        // Only an explicitly saved flag overrides the default false.
        savedInstanceState?.run {
            if (containsKey(SAVE_STATE_EVENT_NOTIFIED)) {
                wasEventNotified = getBoolean(SAVE_STATE_EVENT_NOTIFIED, false)
            }
        }

        // The flag is set before the id check, and the view is logged only when both a context and
        // an institution id are available at this point.
        if (!wasEventNotified) {
            getContext()?.let {
                wasEventNotified = true
                FirebaseLoggingHelper(it).logInstitutionView(institution?.id ?: return)
            }
        }


    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_institution_info, container, false)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.activity_institution_info, menu)
        this.menu = menu
        buildMenuOptions()
        super.onCreateOptionsMenu(menu, inflater)
    }

    // Build the share menu item
    private fun buildMenuOptions() {
        val menu = this.menu ?: return
        // The share item is forced visible; its click is handled on the ImageButton inside its
        // action view rather than through onOptionsItemSelected.
        val menuSharePlace = menu.findItem(R.id.share)?.apply { isVisible = true }
        val butMenuSharePlace = menuSharePlace?.actionView?.findViewById<ImageButton>(
            R.id.share_place_button)

        // On clicking the share Place button, we invoke the shareInstitution() method
        butMenuSharePlace?.setOnClickListener { view: View? ->
            shareInstitution()
            // The share is logged right after the share sheet is requested, keyed by the
            // institution id, and independently of whether the user picks a channel.
            val context = butMenuSharePlace.context
            context?.let {
                institution?.id?.let { placeId ->
                    FirebaseLoggingHelper(it).logInstitutionShare(placeId)
                }
            }
        }
    }

    /** Share Institution - build sharing link and invoke the Branch Share sheet
     */
    private fun shareInstitution() {
        // Returns silently while no institution has been loaded yet or when the fragment is
        // detached from its context.
        val institution = this.institution ?: return
        val context = getContext() ?: return
        // The id is handed to contentLoaded below, which on the first share builds the Branch
        // object that the share sheet is shown from.
        val institutionId = institution.id

        // checking if the Branch data has been loaded
        if (branchUniversalObject == null && contentLoaded(institutionId)) {
            Toast.makeText(context, R.string.error_unknown, Toast.LENGTH_SHORT).show()
            return
        }

        val linkProperties = LinkProperties()
            .setFeature("sharing")

        // Long names are cut to keep the sheet title short: a 30-character name keeps its first 24
        // characters plus an ellipsis, 25 characters in all; an empty name falls back to the
        // default string.
        var title = institution.name
        if (title.isEmpty()) {
            title = getString(R.string.share_branch_title_default)
        } else {
            if (title.length > 25) {
                title = title.substring(0, 24) + "\u2026"
            }
        }
        // The preferred options are listed in the order they are added: WhatsApp, Facebook, email,
        // message, then Twitter.
        val shareSheetStyle = ShareSheetStyle(context, title,
                getString(R.string.share_branch_message_body))
            .setCopyUrlStyle(android.R.drawable.ic_menu_send,
                    R.string.share_branch_copy_link, R.string.share_branch_link_added_to_clipboard)
            .setMoreOptionStyle(android.R.drawable.ic_menu_search,
                    R.string.share_branch_show_more)
            .addPreferredSharingOption(SharingHelper.SHARE_WITH.WHATS_APP)
            .addPreferredSharingOption(SharingHelper.SHARE_WITH.FACEBOOK)
            .addPreferredSharingOption(SharingHelper.SHARE_WITH.EMAIL)
            .addPreferredSharingOption(SharingHelper.SHARE_WITH.MESSAGE)
            .addPreferredSharingOption(SharingHelper.SHARE_WITH.TWITTER)

        // The sheet opens only when both the activity and the Branch object exist; the listener
        // callbacks are empty, so the chosen channel and the resulting link are not used here.
        activity?.let {
            branchUniversalObject?.let { branch ->
                branch.showShareSheet(it, linkProperties, shareSheetStyle, object: Branch.BranchLinkShareListener {
                    override fun onChannelSelected(channelName: String) {
                    }

                    override fun onLinkShareResponse(sharedLink: String?,
                                                     sharedChannel: String?,
                                                     error: BranchError?) {
                    }

                    override fun onShareLinkDialogLaunched() {
                    }

                    override fun onShareLinkDialogDismissed() {
                    }
                })
            }
        }
    }

    /**
     * Load the Institution Properties into the propertiesContainer
     * @param listProperties List of [LzProperty]
     */
    private fun createPropertiesContainer(listProperties: List<LzProperty>) {
        // Posted to the UI thread through lzActivity; clearing before initialize replaces any rows
        // from an earlier call instead of appending to them.
        lzActivity?.runOnUiThread {
            propertiesComponent?.let {
                it.baseFragment = this@InstitutionProfileFragment
                it.clear()
                it.initialize(listProperties)
            }
        }
    }

    private fun getComponents(): List<InstitutionInfoComponent> {
        // Only the contact view is resolved; it must be an InstitutionInfoComponent or the cast
        // throws, and each result is flagged as a property before being returned.
        return listOf(R.id.institution_contact).map {
            requireView().findViewById<View?>(it)
                as InstitutionInfoComponent
        }.onEach { it.isProperty = true }
    }

    /**
     * Returns when there is no metadata; otherwise the dialog resolves the institution and reports
     * back through onInstitutionsLoaded, because this fragment is passed as its listener.
     */
    private fun loadFromBranch() {
        val metadata = institutionSharingMetadata
        // Load the institution described by the Branch link metadata
        metadata ?: return

        val modal = LoadingInstitutionsProgressDialog.
        makeInstance(metadata, this)

        // Shown on the child fragment manager, so the dialog belongs to this fragment's lifecycle.
        modal.show(childFragmentManager, "LOADING_NEWS")
    }

    /**
     * Builds the Branch object for sharing, with custom metadata for the action, the id and a
     * path; for id "42" the path is "institution/42" and the canonical identifier is
     * "institution_id_42". It also registers a view and sets public content indexing.
     */
    internal fun contentLoaded(institutionId: String): Boolean {
        val contentMetadata = ContentMetadata().apply {
            addCustomMetadata("action", "institutionShare")
            addCustomMetadata("institution_id", institutionId)
            addCustomMetadata("path", "institution/$institutionId")
        }

        branchUniversalObject = BranchUniversalObject()
            .setCanonicalIdentifier("institution_id_$institutionId")
            .setTitle(institution?.name ?: "")
            .setContentDescription(getString(R.string.share_branch_message_body))
            .setContentMetadata(contentMetadata)
        branchUniversalObject!!.registerView()
        branchUniversalObject!!.setContentIndexingMode(BranchUniversalObject
            .CONTENT_INDEX_MODE.PUBLIC)

        return branchUniversalObject == null
    }

    /**
     * A null institution leaves the screen unfilled, because loadInstitutionInfo returns at once.
     */
    override fun onInstitutionsLoaded(institution: Institution?) {
        this.institution = institution
        loadInstitutionInfo()
    }

    /**
     * Fills every view from the loaded institution; it needs both an institution and a context,
     * and requireView means it must run while the view exists.
     */
    private fun loadInstitutionInfo() {
        val section = institution ?: return
        val context = getContext() ?: return
        val view = requireView()


        // The views are stored in fields, which lets onStop clear the video component later.
        yt = view.findViewById<View>(R.id.institution_video) as YouTubeCompositeView
        tvName = view.findViewById<View>(R.id.institution_name) as TextView
        tvCategory = view.findViewById<View>(R.id.institution_category) as TextView
        tvDescription = view.findViewById<View>(R.id.institution_description) as TextView
        imageView = view.findViewById<View>(R.id.institution_image) as ImageView
        tvName!!.text = section.name

        // A missing localized category shows as empty text.
        val category = section.localizedCategory
            ?.toString() ?: ""

        tvCategory!!.text = category
        tvDescription!!.text = section.description

        val icon = section.iconPath
        // Hides the image when no path is given; otherwise the path prefix decides how it is
        // loaded.
        if (icon.isNullOrEmpty()) {
            imageView!!.visibility = View.GONE
        } else {
            val glideRequests: GlideRequests = GlideApp.with(context)
            // The "http" prefix covers https URLs as well; the image is cached on disk in every
            // form Glide supports.
            if (icon.startsWith("http")) {
                glideRequests.load(icon)
                    .diskCacheStrategy(
                        DiskCacheStrategy.ALL)
                    .into(imageView!!)
                imageView!!.visibility = View.VISIBLE
            } else if (icon.startsWith("gs://")) {
                val reference: StorageReference = FirebaseStorage.getInstance().getReferenceFromUrl(icon)
                glideRequests.load(reference)
                    .diskCacheStrategy(
                        DiskCacheStrategy.ALL)
                    .into(imageView!!)
                imageView!!.visibility = View.VISIBLE
            } else {
                // Any other scheme hides the image and logs the rejected path.
                imageView!!.visibility = View.GONE
                Timber.e("Wrong icon path:$icon")
            }
        }

        // Configure the PlacesRowComponent: office locations
        val rowComponent: View = view.findViewById(R.id.locations)
        // Configure Services
        val rowComponentServices: View = view.findViewById(
            R.id.institution_services)

        val iconColor = ContextCompat.getColor(context, R.color.lz_red)
        // Uses the institution's own list name when set, else the generic locations string.
        var title = section.placesListName
            ?.toString()?: context.getString(R.string.locations)

        // Configure the location link
        val servicesSeparator = view.findViewById<View>(R.id.services_separator)
        // Hidden by default and shown only when the institution has places, so it also stays
        // hidden after a refill for an institution without places.
        rowComponent.visibility = View.GONE
        // Create the listener for launching the places list
        if (section.hasPlaces) {
            rowComponent.visibility = View.VISIBLE

            val titleText = rowComponent.findViewById<View>(R.id.text1) as TextView

            // Upper-cases only the first letter, so "offices" becomes "Offices" and an already
            // capitalised title is kept as is.
            title = title.replaceFirstChar {
                if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString()
            }

            titleText.text = title
            rowComponent.findViewById<View>(R.id.show_more_icon).visibility = View.GONE
            rowComponent.findViewById<View>(R.id.text2_container).visibility = View.GONE
            val icon1 = rowComponent.findViewById<View>(android.R.id.icon) as? ImageView

            icon1?.run {
                setImageResource(R.drawable.ic_ubicacion_roja)
                // Width and height both come from the icon_size dimension, rounded to whole
                // pixels.
                layoutParams.width = (context.resources
                    .getDimension(R.dimen.icon_size)).roundToInt()
                layoutParams.height = (context.resources
                    .getDimension(R.dimen.icon_size)).roundToInt()
                visibility = View.VISIBLE
            }
            // A click logs the "open_offices" event with the institution id and opens the places
            // list for this institution.
            rowComponent.setOnClickListener {
                val fragment =
                    InstitutionPlacesFragment.makeInstance(section)

                firebaseLoggingHelper?.logPropertyClick(
                    "open_offices",
                    "institution_id" to section.id)
                openNewContentFragment(fragment)
            }
        }

        // Configure the Services link
        val services = section.services
        // The services row and its separator are shown only when the list is non-empty; otherwise
        // they keep whatever visibility the layout gave them.
        if (services!= null && !services.isEmpty()) {
            rowComponentServices.visibility = View.VISIBLE
            servicesSeparator.visibility = View.VISIBLE
            val titleText = rowComponentServices.findViewById<View>(R.id.text1) as TextView
            titleText.setText(R.string.services)
            rowComponentServices.findViewById<View>(R.id.show_more_icon).visibility = View.GONE
            rowComponentServices.findViewById<View>(R.id.text2_container).visibility = View.GONE
            val icon1 = rowComponentServices.findViewById<View>(android.R.id.icon) as ImageView
            icon1.setImageResource(R.drawable.ic_info_black_48dp)
            icon1.layoutParams.width = (context.resources
                .getDimension(R.dimen.icon_size)).roundToInt()
            icon1.layoutParams.height = (context.resources
                .getDimension(R.dimen.icon_size)).roundToInt()
            // Only the services icon is tinted with lz_red; the places icon uses its drawable's
            // own colour.
            icon1.setColorFilter(iconColor)
            icon1.visibility = View.VISIBLE
        }

        // Load properties component
        val institutionProfile = view.findViewById<LinearLayout>(R.id.institution_profile)

        // A new component is created and appended on every call and stored in the field so onStop
        // can clear it; blocking descendant focus keeps focus off its rows.
        val propertiesComponent =  PropertiesComponent(context)
        this.propertiesComponent = propertiesComponent
        propertiesComponent.layoutParams =
            RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        propertiesComponent.descendantFocusability =
            ViewGroup.FOCUS_BLOCK_DESCENDANTS
        institutionProfile.addView(propertiesComponent)

        val dividerItemDecoration = DividerItemDecoration(
            context, LinearLayout.VERTICAL)
        // Adds vertical dividers between the property rows.
        propertiesComponent.propertiesList.addItemDecoration(dividerItemDecoration)


        // mainMultimedia, when present, overrides headMultimedia as the id to load.
        var multimediaId = section.headMultimedia
        section.mainMultimedia?.let {
            multimediaId = it.toString()
        }


        multimediaId?.let {
            // Errors are sent to Countly; the player is filled only when the item is a VIDEO whose
            // URL yields a YouTube id, and its next control is turned off.
            Multimedia.loadSingleById(it).subscribeBy(
                onError = { LzCountlyAnalytics.getInstance().recordThrowable(it) },

                onSuccess = { multimedia ->
                    val youtubeId = SoldelioUtils.getYoutubeID(multimedia.url)

                    if (multimedia.type === Multimedia.MultimediaType.VIDEO
                            && youtubeId != null) {
                        yt?.loadFromYouTubeID(youtubeId)
                        // disabling the player's next control
                        yt?.enableNext = false
                        // making the Video component visible in the layout
                        yt?.visibility = View.VISIBLE
                    }
                }
            ).addTo(compositeDisposable)
        }

        // The contact component receives the whole institution to configure itself.
        for (infoComponent in getComponents()) {
            infoComponent.initialize(section)
        }

        // The properties list is filled only when the institution has properties.
        section.properties?.let { createPropertiesContainer(it) }
    }

    companion object {

        /**
         * Wraps the institution with Parceler under ARG_INSTITUTION, which onCreate unwraps again.
         */
        fun makeInstance(institution: Institution): InstitutionProfileFragment {
            val fragment =
                InstitutionProfileFragment()
            val args = Bundle()
            args.putParcelable(ARG_INSTITUTION, Parcels.wrap(institution))
            fragment.arguments = args
            return fragment
        }

        const val ARG_INSTITUTION = "institution"
        const val ARG_BRANCH_METADATA = "branch_metadata"

        /**
         * Returns only the bundle; the caller must attach it to the fragment it creates.
         */
        fun makeInstanceArguments(institutionSharingMetadata: BranchPlaceSharingMetadata) : Bundle {
            val args = Bundle()
            args.putSerializable(ARG_BRANCH_METADATA, institutionSharingMetadata)
            return args
        }
        const val SAVE_STATE_EVENT_NOTIFIED = "notified"
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Persists the logging flag that onCreate restores, so rotation does not log the view
        // again.
        outState.putBoolean(SAVE_STATE_EVENT_NOTIFIED, wasEventNotified)
        super.onSaveInstanceState(outState)
    }
}
