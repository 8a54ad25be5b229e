/*
 * Lets the user find a place by typing and opens it in a screen the caller chose. Typing triggers
 * a delayed autocomplete request, and submitting runs the text search. No match or a failure falls
 * back to geocoding the text as an address, and when that also fails a no-results toast is shown.
 * Only one request runs at a time: pendingCall holds it, each new request cancels the previous
 * one, and a callback clears pendingCall only if it is still the same call.
 */
package com.soldelio.ui

import android.content.Context
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ProgressBar
import android.widget.Toast
import com.arlib.floatingsearchview.FloatingSearchView
import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion
import com.soldelio.R
import com.soldelio.data.AutocompleteResult
import com.soldelio.data.LocationAcquiredFromGeocoding
import com.soldelio.data.place.Place
import com.soldelio.data.place.PlaceItem
import com.soldelio.data.routing.LzAddress
import com.soldelio.data.routing.LzLocation
import com.soldelio.lib.AddressToLocationGeocodingCallback
import com.soldelio.lib.FirebaseLoggingHelper
import com.soldelio.lib.LocationStreamListener
import com.soldelio.lib.LzCountlyAnalytics
import com.soldelio.lib.MultipleLocationProvider
import com.soldelio.lib.MyConnectionCallback
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import retrofit2.Call
import retrofit2.Response
import timber.log.Timber

/**
 * Search of places and addresses near the user. While typing, suggestions come from the
 * autocomplete service; a search lists the places whose name matches and, when none does, looks
 * the text up as an address. The chosen place opens in the fragment given to makeInstance, under
 * the argument name given there (with the extra arguments added).
 */
class SearchFragment : BaseLzFragment() {

    /**
     * Views set in onCreateView and nulled in onDestroyView, so later callbacks find null and
     * leave the UI alone.
     */
    private var searchView: FloatingSearchView? = null
    private var progressBar: ProgressBar? = null
    /**
     * Latest fix from the activity's location stream while started.
     */
    private var lastLocation: Location? = null
    private var locationDisposable: Disposable? = null
    /**
     * Compared by identity in callbacks, so a late reply to an older request does not clear a
     * newer one.
     */
    private var pendingCall: Call<*>? = null
    /**
     * The text last searched or chosen; openTarget logs it with the selected place's id.
     */
    private var lastQuery = ""
    /**
     * Main-thread handler used only to delay autocomplete. Clearing all its messages drops a
     * waiting autocomplete.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * A place or an autocomplete entry offered under the search bar.
     */
    class PlaceSuggestion(
        private val text: String,
        val placeId: String?,
        val place: PlaceItem?
    ) : SearchSuggestion {

        override fun getBody(): String = text

        override fun describeContents(): Int = 0

        // Fields are written as text, placeId, place and read back in that order in
        // createFromParcel; changing one side without the other mixes up the fields.
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(text)
            parcel.writeString(placeId)
            parcel.writeSerializable(place)
        }

        // Android finds a Parcelable's creator through a static field named CREATOR, which this
        // named companion provides.
        companion object CREATOR : Parcelable.Creator<PlaceSuggestion> {
            override fun createFromParcel(parcel: Parcel): PlaceSuggestion =
                PlaceSuggestion(parcel.readString() ?: "", parcel.readString(),
                    parcel.readSerializable() as? PlaceItem)

            override fun newArray(size: Int): Array<PlaceSuggestion?> = arrayOfNulls(size)
        }
    }

    override fun shouldHideActionbar(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        // Without a loadable target class or an argument name no place could be opened, so the
        // screen closes.
        if (args == null || targetClass == null || !args.containsKey(ARG_ARG_NAME)) {
            popThis()
            return
        }
        setTitle("")
        setExplorationFeatures(BaseLzActivity.EXPLORATION_FEATURE_ALL, false)
    }

    private val targetClass: Class<out BaseLzFragment>?
        get() = try {
            arguments?.getString(ARG_TARGET_CLASS)?.let {
                Class.forName(it).asSubclass(BaseLzFragment::class.java)
            }
        } catch (e: Exception) {
            Timber.e(e)
            null
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_search, container, false)
        progressBar = view.findViewById(R.id.progress_bar)
        progressBar?.visibility = View.GONE
        val searchView = view.findViewById<FloatingSearchView>(R.id.floating_search_view)
        this.searchView = searchView

        // Screen-reader labels for the search view's up and clear buttons; the safe calls skip
        // either one if it is absent.
        searchView.findViewById<View>(R.id.left_action)?.contentDescription =
            getString(R.string.abc_action_bar_up_description)
        searchView.findViewById<View>(R.id.clear_btn)?.contentDescription =
            getString(R.string.abc_searchview_description_clear)
        searchView.setOnHomeActionClickListener(object : FloatingSearchView.OnHomeActionClickListener {
            override fun onHomeClicked() {
                popThis()
            }
        })
        searchView.setOnQueryChangeListener(object : FloatingSearchView.OnQueryChangeListener {
            override fun onSearchTextChanged(oldQuery: String, newQuery: String) {
                // Suggestions are asked for once typing pauses.
                handler.removeCallbacksAndMessages(null)
                // For example, "ab " trims to 2 characters, below 3, so suggestions are cleared.
                // "abc" is sent 400 ms after the last keystroke, and any keystroke in between
                // restarts the wait.
                if (newQuery.trim().length < MIN_AUTOCOMPLETE_LENGTH) {
                    searchView.clearSuggestions()
                    return
                }
                handler.postDelayed({ autocomplete(newQuery.trim()) }, AUTOCOMPLETE_DELAY_MS)
            }
        })
        searchView.setOnSearchListener(object : FloatingSearchView.OnSearchListener {
            // Only PlaceSuggestion items are acted on; other suggestion types are ignored.
            override fun onSuggestionClicked(searchSuggestion: SearchSuggestion) {
                (searchSuggestion as? PlaceSuggestion)?.let { onSuggestionChosen(it) }
            }

            override fun onSearchAction(currentQuery: String) {
                search(currentQuery.trim())
            }
        })
        // The search field starts focused so the user can type right away.
        searchView.setSearchFocused(true)
        return view
    }

    override fun onStart() {
        super.onStart()
        lzActivity?.requestLocationStream(object : LocationStreamListener {
            override fun onLocationStreamObtained(stream: Observable<LzLocation>) {
                // A new stream replaces any earlier subscription, so repeated starts never leave
                // two running.
                locationDisposable?.dispose()
                locationDisposable = stream
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ lastLocation = it },
                        { err -> LzCountlyAnalytics.getInstance().recordThrowable(err) })
            }
        })
    }

    override fun onStop() {
        // Stopping drops a waiting autocomplete, the location subscription, the request in flight
        // and the spinner, so nothing is delivered to a stopped screen.
        handler.removeCallbacksAndMessages(null)
        locationDisposable?.dispose()
        locationDisposable = null
        cancelPendingCall()
        showProgress(false)
        super.onStop()
    }

    override fun onDestroyView() {
        searchView = null
        progressBar = null
        super.onDestroyView()
    }

    /**
     * Falls back to the provider's last known location before the stream has produced a fix.
     */
    private val searchLocation: Location?
        get() = lastLocation ?: context?.let { MultipleLocationProvider.getInstance(it).lastLocation }

    private fun cancelPendingCall() {
        pendingCall?.let { connectionsManager.cancelConnection(it) }
        pendingCall = null
    }

    private fun showProgress(show: Boolean) {
        progressBar?.visibility = if (show) View.VISIBLE else View.GONE
    }

    private fun autocomplete(query: String) {
        // Without any location no autocomplete is asked, since the request is made around the
        // user's position.
        val location = searchLocation ?: return
        val call = lzActivity?.api?.autocomplete(location.latitude, location.longitude, query) ?: return
        // The earlier request is cancelled only once a new call exists, so a missing activity or
        // api leaves it running.
        cancelPendingCall()
        pendingCall = call
        connectionsManager.enqueue(call, object : MyConnectionCallback<AutocompleteResult.List?>() {
            override fun onSuccess(call: Call<AutocompleteResult.List?>, response: Response<AutocompleteResult.List?>) {
                super.onSuccess(call, response)
                if (pendingCall === call) pendingCall = null
                // Results without text are dropped. The rest carry only a place id, so choosing
                // one fetches the place first.
                val suggestions = response.body().orEmpty().mapNotNull { result ->
                    result.text?.let { PlaceSuggestion(it, result.placeId, null) }
                }
                activity?.runOnUiThread { searchView?.swapSuggestions(suggestions) }
            }
        })
    }

    /**
     * Lists the places whose name matches; with a single match it opens at once, and with none the
     * text is taken for an address.
     */
    private fun search(query: String) {
        val context = context ?: return
        // An empty, trimmed query does nothing.
        if (query.isEmpty()) return
        lastQuery = query
        // Drops a waiting autocomplete so its suggestions cannot replace the search results.
        handler.removeCallbacksAndMessages(null)
        hideKeyboard()
        FirebaseLoggingHelper(context).logPlacesSearch(query)
        val location = searchLocation
        // Without a location the place search is skipped, and the text is tried as an address
        // right away.
        if (location == null) {
            searchAddress(query)
            return
        }
        val call = lzActivity?.api?.searchWithText(location.latitude, location.longitude, query) ?: return
        cancelPendingCall()
        pendingCall = call
        showProgress(true)
        connectionsManager.enqueue(call, object : MyConnectionCallback<PlaceItem.PlaceList?>() {
            override fun onSuccess(call: Call<PlaceItem.PlaceList?>, response: Response<PlaceItem.PlaceList?>) {
                super.onSuccess(call, response)
                if (pendingCall === call) pendingCall = null
                val places = response.body().orEmpty()
                activity?.runOnUiThread {
                    if (!isAdded) return@runOnUiThread
                    showProgress(false)
                    // One match opens directly. Several become suggestions labelled "name,
                    // address", for example "Museum, Main Street", or just the name when the
                    // address is blank.
                    when (places.size) {
                        0 -> searchAddress(query)
                        1 -> openTarget(places[0])
                        else -> searchView?.swapSuggestions(places.map { place ->
                            val text = place.address?.takeIf { it.isNotBlank() }
                                ?.let { "${place.name}, $it" } ?: place.name
                            PlaceSuggestion(text, place.id, place)
                        })
                    }
                }
            }

            // Any failure of the place search falls back to the address lookup.
            override fun onNotSuccess(call: Call<PlaceItem.PlaceList?>) {
                super.onNotSuccess(call)
                if (pendingCall === call) pendingCall = null
                activity?.runOnUiThread { if (isAdded) searchAddress(query) }
            }
        })
    }

    private fun onSuggestionChosen(suggestion: PlaceSuggestion) {
        hideKeyboard()
        // The chosen text becomes lastQuery, so the log records what was picked rather than what
        // was typed.
        lastQuery = suggestion.getBody()
        val place = suggestion.place
        // A suggestion from the text search already holds its place and opens without another
        // request.
        if (place != null) {
            openTarget(place)
            return
        }
        val placeId = suggestion.placeId
        val call = placeId?.let { lzActivity?.api?.placeAutocomplete(it) }
        // With no id, or no api to ask, the suggestion's text is geocoded as an address instead.
        if (call == null) {
            searchAddress(suggestion.getBody())
            return
        }
        cancelPendingCall()
        pendingCall = call
        showProgress(true)
        connectionsManager.enqueue(call, object : MyConnectionCallback<PlaceItem?>() {
            override fun onSuccess(call: Call<PlaceItem?>, response: Response<PlaceItem?>) {
                super.onSuccess(call, response)
                if (pendingCall === call) pendingCall = null
                val loaded = response.body()
                activity?.runOnUiThread {
                    if (!isAdded) return@runOnUiThread
                    showProgress(false)
                    if (loaded != null) openTarget(loaded) else searchAddress(suggestion.getBody())
                }
            }

            override fun onNotSuccess(call: Call<PlaceItem?>) {
                super.onNotSuccess(call)
                if (pendingCall === call) pendingCall = null
                activity?.runOnUiThread { if (isAdded) searchAddress(suggestion.getBody()) }
            }
        })
    }

    /**
     * Finds where an address is and offers it as a place of its own.
     */
    private fun searchAddress(address: String) {
        val context = context ?: return
        val call = lzActivity?.api?.geocode(address) ?: return
        // A place item built from the raw address text. The geocoding callback returns it, and
        // with a found location it gets those coordinates and opens.
        val addressPlace = LocationAcquiredFromGeocoding(Location(""),
            LzAddress(address, null, "", "", "")).place
        cancelPendingCall()
        pendingCall = call
        showProgress(true)
        connectionsManager.enqueue(call, AddressToLocationGeocodingCallback("search", context, address,
            addressPlace, object : AddressToLocationGeocodingCallback.GeocodingCompleteListener {
                override fun onGeocodingComplete(mPlaceItem: PlaceItem, location: Location?) {
                    if (pendingCall === call) pendingCall = null
                    activity?.runOnUiThread {
                        if (!isAdded) return@runOnUiThread
                        showProgress(false)
                        // Geocoding that returns no location counts as nothing found.
                        if (location == null) {
                            onNothingFound()
                        } else {
                            mPlaceItem.latitude = location.latitude
                            mPlaceItem.longitude = location.longitude
                            openTarget(mPlaceItem)
                        }
                    }
                }

                override fun onGeocodingError() {
                    if (pendingCall === call) pendingCall = null
                    activity?.runOnUiThread {
                        if (!isAdded) return@runOnUiThread
                        showProgress(false)
                        onNothingFound()
                    }
                }
            }))
    }

    private fun onNothingFound() {
        searchView?.clearSuggestions()
        context?.let { Toast.makeText(it, R.string.search_no_results, Toast.LENGTH_LONG).show() }
    }

    private fun openTarget(place: Place) {
        val context = context ?: return
        // Missing context, target class or argument name ends here without opening anything.
        val targetClass = targetClass ?: return
        val argName = arguments?.getString(ARG_ARG_NAME) ?: return
        // Places without an id are opened but not logged.
        place.id?.let { FirebaseLoggingHelper(context).logPlacesSearchResultSelected(lastQuery, it) }
        val fragment = try {
            // The target must have a no-argument constructor; otherwise the error is recorded and
            // nothing opens.
            targetClass.getDeclaredConstructor().newInstance()
        } catch (e: Exception) {
            LzCountlyAnalytics.getInstance().recordThrowable(e)
            return
        }
        // Bundle's copy constructor keeps the stored extra arguments unchanged. The place goes
        // under the caller's name, overwriting any extra with that key.
        fragment.arguments = Bundle(arguments?.getBundle(ARG_EXTRA_ARGS) ?: Bundle()).apply {
            putSerializable(argName, place)
        }
        openNewContentFragment(fragment)
    }

    private fun hideKeyboard() {
        val view = searchView ?: return
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(view.windowToken, 0)
    }

    companion object {
        private const val ARG_TARGET_CLASS = "target_class"
        private const val ARG_ARG_NAME = "arg_name"
        private const val ARG_EXTRA_ARGS = "extra_args"
        /**
         * Queries shorter than this after trimming get no suggestions.
         */
        private const val MIN_AUTOCOMPLETE_LENGTH = 3
        /**
         * How long typing must pause, in milliseconds, before autocomplete is requested.
         */
        private const val AUTOCOMPLETE_DELAY_MS = 400L

        /**
         * @param targetFragmentClass the screen the chosen place opens in
         * @param argName the argument under which that screen reads the place
         * @param extraArgs further arguments for that screen
         */
        fun makeInstance(
            targetFragmentClass: Class<out BaseLzFragment>,
            argName: String,
            extraArgs: Bundle?
        ): SearchFragment {
            val fragment = SearchFragment()
            fragment.arguments = Bundle().apply {
                // The class is stored by name, and targetClass loads it again.
                putString(ARG_TARGET_CLASS, targetFragmentClass.name)
                putString(ARG_ARG_NAME, argName)
                // Without extra arguments the key is left out, and openTarget starts from an empty
                // bundle.
                extraArgs?.let { putBundle(ARG_EXTRA_ARGS, it) }
            }
            return fragment
        }
    }
}
