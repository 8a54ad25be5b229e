/*
 * Shows the properties of a place or an event as a vertical RecyclerView list and turns taps on
 * its entries into actions. initialize(place) or initialize(event) stores the source object and
 * passes its property list to initialize(List), which either hides the component or installs a
 * PropertiesAdapter that reports clicks back here. listClicked logs each tap with Firebase, tagged
 * with the place or event it came from, then dispatches on the entry value's type: strings dial or
 * email, LzURL opens a browser or web view, nested lists and child places open new screens,
 * AssistanceConfig starts the remote assistance check, and transport lines open the vehicles
 * screen. clear, also run from onStop, detaches the adapter and layout manager.
 */
package com.soldelio.ui.infocomponent

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.model.LatLng
import com.google.common.base.Optional
import com.soldelio.R
import com.soldelio.data.AssistanceConfig
import com.soldelio.data.LzProperty
import com.soldelio.data.LzURL
import com.soldelio.data.adapter.ObjectViewHolder
import com.soldelio.data.adapter.PropertiesAdapter
import com.soldelio.data.place.Place
import com.soldelio.data.web.DataCreator
import com.soldelio.data.web.Event
import com.soldelio.data.web.Tour
import com.soldelio.lib.FirebaseLoggingHelper
import com.soldelio.lib.SoldelioUtils
import com.soldelio.lib.LzCountlyAnalytics
import com.soldelio.lib.cache.LzCache
import com.soldelio.ui.BaseLzActivity
import com.soldelio.ui.BaseLzFragment
import com.soldelio.ui.EventRelatedFragment
import com.soldelio.ui.LatLngContainer
import com.soldelio.ui.PropertiesHolderActivity
import com.soldelio.ui.PropertiesListFragment
import com.soldelio.ui.RemoteAssistanceCheckFragment
import com.soldelio.ui.RemoteAssistanceFragment
import com.soldelio.ui.SimpleSkipperPlaceListFragment
import com.soldelio.ui.SingleBackstackFragmentActivity
import com.soldelio.ui.WebViewActivity
import com.soldelio.ui.transportlines.TransportLinesViewModel
import com.soldelio.ui.transportlines.VehiclesFragment
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.addTo
import timber.log.Timber

class PropertiesComponent @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : RelativeLayout(context, attrs), PlaceInfoComponent, EventInfoComponent, ObjectViewHolder.IlistClickListener {

    /**
     * Because inflate is called with a root and attachToRoot set to true, it returns that root, so
     * view is this component itself with the layout's children added to it.
     */
    private val view: View = LayoutInflater.from(context).inflate(R.layout.properties_item, this, true)

    /**
     * Fragment used to open nested screens; when it is null, taps that would open a fragment do
     * nothing.
     */
    override var baseFragment: BaseLzFragment? = null
    /**
     * When set, child-place lists open in a new PropertiesHolderActivity instead of as a fragment
     * inside baseFragment.
     */
    var baseActivity: BaseLzActivity? = null
    /**
     * Set by initialize and passed to the adapter; getPropertyOrigin also uses it as the logging
     * origin and gives it priority over event.
     */
    var place : Place? = null
    var event : Event? = null
    override var isProperty = true

    /**
     * The list is looked up again on every access rather than cached.
     */
    val propertiesList : RecyclerView get() {
        return view.findViewById<RecyclerView>(R.id.properties_list)
    }

    /**
     * A place id takes priority over an event id; for example, place id "p1" gives ("place_id",
     * "p1") even when an event is also set, and the result is null when neither has an id.
     */
    private fun getPropertyOrigin(): Pair<String, String>? {
        place?.id?.let { placeId ->
            return Pair("place_id", placeId)
        }
        event?.id?.let { eventId ->
            return Pair("event", eventId)
        }
        return null
    }

    /**
     * Entries whose key is not a String are skipped without logging; keys of other types are
     * logged only when the value is a nested LzProperty.List.
     */
    private fun logPropertyClick(entry: Map.Entry<*, *>) {
        val key = entry.key as? String ?: return
        val value = entry.value

        val fbLog = FirebaseLoggingHelper(context)
        val origin = getPropertyOrigin()

        when (PropertiesAdapter.toPropertyType(key)) {
            PropertiesAdapter.Companion.PropertyType.PHONE -> {
                fbLog.logPropertyClick("dial_number", origin)
            }
            PropertiesAdapter.Companion.PropertyType.EMAIL -> {
                fbLog.logPropertyClick("send_email", origin)
            }
            PropertiesAdapter.Companion.PropertyType.URL -> {
                fbLog.logPropertyClick("open_url", origin)
            }
            PropertiesAdapter.Companion.PropertyType.VIDEO_CALL -> {
                fbLog.logPropertyClick("twilio_call", origin)
            }
            else -> {
                // Check for nested properties by value type
                if (value is LzProperty.List) {
                    fbLog.logPropertyClick("open_nested_propiety", origin)
                }
            }
        }
    }

    /**
     * The adapter's data is cleared before the adapter is detached; nulling both the adapter and
     * the layout manager lets a later initialize install fresh ones.
     */
    override fun clear() {
        val adapter = propertiesList.adapter
        if (adapter != null) {
            val propertiesAdapter = adapter as PropertiesAdapter
            propertiesAdapter.clear()
        }
        propertiesList.adapter = null
        propertiesList.layoutManager = null
    }

    override fun initialize(event: Event) {
        this.event = event
        initialize(event.properties)
    }

    /**
     * Clicks on items that are not map entries, or whose key is not a String, are ignored; all
     * other taps are logged before the value type picks the action.
     */
    override fun listClicked(target: View, item: Any?, position: Int) {
        if (item !is Map.Entry<*, *>) {
            return
        }

        val key = item.key as? String ?: return
        val value = item.value
        Timber.d("Entry: $item")
        Timber.d("Key: $key")
        Timber.d("Value: $value")
        logPropertyClick(item)


        //if the entry value is a simple String
        if (value is String) {
            val type = PropertiesAdapter.toPropertyType(key)
            Timber.d("Type: $type")
            when (type) {
                PropertiesAdapter.Companion.PropertyType.PHONE -> {
                    // Opens the dialer with the number filled in rather than calling directly; the
                    // resolveActivity check skips the launch when no app can handle the intent.
                    val intent = Intent(Intent.ACTION_DIAL)
                    intent.data = Uri.parse("tel:" + item.value)
                    val component = intent.resolveActivity(target.context.packageManager)
                    if (component != null) {
                        target.context.startActivity(intent)
                    }
                }
                PropertiesAdapter.Companion.PropertyType.EMAIL -> {
                    // A mailto: URI with ACTION_SENDTO limits the chooser to email apps, again
                    // only when one resolves.
                    val intent = Intent(Intent.ACTION_SENDTO)
                    intent.data = Uri.parse("mailto:" + item.value)
                    val component = intent.resolveActivity(target.context.packageManager)
                    if (component != null) {
                        target.context.startActivity(intent)
                    }
                }
                else -> {}
            }
        } else if (value is LzURL) {
            // openInBrowser chooses between an external ACTION_VIEW intent and the in-app
            // WebViewActivity.
            val url = "${SoldelioUtils.normalizeURL(value.url)}"
            if (value.openInBrowser) {
                val intent = Intent(Intent.ACTION_VIEW).apply {
                    data = Uri.parse(url)
                }
                context.startActivity(intent)
            } else {
                val intent = Intent(context, WebViewActivity::class.java)
                intent.putExtra("EXTRA_URL", url)
                intent.putExtra("EXTRA_FINISH_URL_PATTERN_MATCH", "")
                val component = intent.resolveActivity(target.context.packageManager)
                if (component != null) {
                    target.context.startActivity(intent)
                }
            }
        } else if (value is LzProperty.List) {
            // The event id of an EventRelatedFragment is passed as the place id; for any other
            // fragment type it is null.
            var placeId = (baseFragment as? EventRelatedFragment)?.eventId
            val fragment = PropertiesListFragment.makeInstance(key, value, placeId)
            baseFragment?.openNewContentFragment(fragment)

        } else if (value is LzProperty) {
            Timber.d("Is LzProperty")
            val placeCache = LzCache.placeCache
            val childPlaces = value.childPlaces
            val baseFragment = baseFragment

            if (childPlaces != null) {
                val lambdaCompositeDisposable = CompositeDisposable()

                // Each child id maps to the cache's Optional<Place> stream, and combineLatest
                // merges them into one list. It first emits once every source has emitted and
                // again when any source changes. An empty id list completes without emitting, so
                // nothing opens.
                val detailsFuturePlaces: Observable<List<Optional<Place>>>? = childPlaces.map { placeId ->
                    placeCache[placeId]
                }.let {
                    Observable.combineLatest(it, Function<Array<Any>, List<Any>> { it.toList() })
                } as? Observable<List<Optional<Place>>>

                detailsFuturePlaces?.subscribe(
                    Consumer { optionalPlaces : List<Optional<Place>> ->
                        val nonEmptyOptionalList = optionalPlaces.filter { it.isPresent }
                        val placesList = ArrayList(nonEmptyOptionalList.map { it.get() })

                        if (placesList.isNotEmpty()) {
                            val orderChildrenBy = value.orderChildrenBy

                            // Built up front but used only on the fallback path when no activity
                            // is set.
                            val fragment = SimpleSkipperPlaceListFragment.makeInstance(
                                placesList,
                                R.string.loading,
                                -1,
                                true,
                                false,
                                orderChildrenBy,
                                value.child_parent_place,
                                key
                            )

                            val currentActivity = baseActivity // BaseLzActivity or null
                            if (currentActivity != null) {
                                // Same arguments as makeInstance, so both paths show the same
                                // list, ordering and title key.
                                val fragmentArguments  = SimpleSkipperPlaceListFragment.makeArguments(
                                    placesList,
                                    R.string.loading,
                                    -1,
                                    true,
                                    false,
                                    orderChildrenBy,
                                    value.child_parent_place,
                                    key)

                                val intent = SingleBackstackFragmentActivity.makeIntent(currentActivity,
                                    SimpleSkipperPlaceListFragment::class.java, fragmentArguments)

                                // The extras packaged by
                                // SingleBackstackFragmentActivity.makeIntent are copied onto an
                                // intent for PropertiesHolderActivity, which reuses that argument
                                // format while launching a different activity.
                                val extras: Bundle? = intent.extras
                                val propertiesIntent = Intent(currentActivity, PropertiesHolderActivity::class.java)
                                if (extras != null) {
                                    propertiesIntent.putExtras(extras)
                                }
                                currentActivity.startActivity(propertiesIntent)
                            } else {
                                baseFragment?.openNewContentFragment(fragment)
                            }
                        }

                    },
                    Consumer<Throwable> { err : Throwable ->
                        LzCountlyAnalytics.getInstance().recordThrowable(err)
                    })?.also { it.addTo(lambdaCompositeDisposable) }
            }
        } else if (value is AssistanceConfig) {
            val assistanceConfig = value
            val baseFragment = baseFragment
            val assistanceTypes : List<String> = assistanceConfig.availableAssistanceTypes
            if (assistanceTypes.contains("audioDev")) {
            }
            // Check availability of assistance service
            RemoteAssistanceCheckFragment.availableAssistanceLogic(
                baseFragment,
                assistanceConfig,
                "audio",
                DataCreator(),
                object : LatLngContainer {
                    override fun containsLatLng(location: LatLng): Boolean = true
                },
                RemoteAssistanceFragment.CallProvenance.FROM_ANYWHERE
            )
        } else if (value is ArrayList<*>) {
            // Of the list types, only transport lines have an action; other list keys do nothing.
            val type = PropertiesAdapter.toPropertyType(key)
            when (type) {
                PropertiesAdapter.Companion.PropertyType.TRANSPORT_LINE -> {
                    // Non-String elements are dropped before the line ids reach the vehicles
                    // screen.
                    val listString : ArrayList<String> = value.filterIsInstance<String>().toCollection(ArrayList())
                    // The vehicles screen asks for the vehicles coming to this stop.
                    baseFragment?.activity?.let { ViewModelProvider(it)[TransportLinesViewModel::class.java].currentStopId = place?.id }
                    val fragment = VehiclesFragment.makeInstance(ArrayList(listString))
                    baseFragment?.openNewContentFragment(fragment)
                }
                else -> {}
            }

        }
    }

    /**
     * The list is cleared before the interface's default onStop runs.
     */
    override fun onStop() {
        clear()
        super<PlaceInfoComponent>.onStop()
    }

    /**
     * Only the place is used; directions, isCurrent and index are ignored, and a null properties
     * list throws at the !! operator.
     */
    override fun initialize(place: Place, directions: Tour?, isCurrent: Boolean, index: Int) {
        this.place = place
        val placeProperties: List<LzProperty> = place.properties!!
        initialize(placeProperties)
    }

    /**
     * An empty list hides the component but leaves any earlier adapter attached. Otherwise it
     * becomes visible, and a new adapter gets the current event and place plus this component as
     * click listener.
     */
    fun initialize(placeProperties: List<LzProperty>) {
        if (placeProperties.isEmpty()) {
            visibility = View.GONE
            return
        }
        visibility = View.VISIBLE
        val adapter: PropertiesAdapter =
            PropertiesAdapter(context, placeProperties, this, event, place)
        propertiesList.layoutManager = LinearLayoutManager(context)
        propertiesList.adapter = adapter

    }
}
