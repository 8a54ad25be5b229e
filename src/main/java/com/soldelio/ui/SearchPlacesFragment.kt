/*
 * Shows a search screen for the places under one parent place and lists the ones whose text
 * matches the typed query. The place id passed to makeInstance is read in onCreate, which fills
 * listPlaces and parentPlace from LzCache. A search press then takes one of two paths. With
 * internet, a server endpoint returns the places with their categories. Without it, service
 * category names are attached locally from the Firebase node "context/services". Both paths hand
 * their place list to searchInPlacesWithCategoryAndParentPlace, which scores, filters and sorts
 * the places, then shows them in a child list fragment or opens a single hit directly.
 */
package com.soldelio.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.arlib.floatingsearchview.FloatingSearchView
import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import com.soldelio.R
import com.soldelio.data.place.Place
import com.soldelio.data.place.PlaceItem
import com.soldelio.data.place.ServicePlaces
import com.soldelio.data.web.Service
import com.soldelio.lib.FirebaseLoggingHelper
import com.soldelio.lib.SoldelioUtils
import com.soldelio.lib.LzCountlyAnalytics
import com.soldelio.lib.MyConnectionCallback
import com.soldelio.lib.cache.LzCache
import com.soldelio.lib.safeLet
import androidx.core.os.LocaleListCompat
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import retrofit2.Call
import retrofit2.Response
import timber.log.Timber
import java.util.concurrent.TimeUnit

class SearchPlacesFragment : BaseLzFragment() {
    /**
     * Child places of the parent, filled asynchronously from LzCache in onCreate. It stays null
     * until the cache emits, and both search paths do nothing with the places until it is set.
     */
    private var listPlaces: List<Place>? = null

    /**
     * Parent place, set from the cache only when the cached Optional holds a value; both search
     * paths also need it before searching.
     */
    private var parentPlace : Place? = null

    /**
     * Subscription of the scoring step. Each search disposes the previous one, so only the latest
     * query's results reach the screen; onStop disposes it too.
     */
    private var subPlacesDisposable: Disposable? = null
    /**
     * Subscription of the offline category step. It is replaced on each offline search and
     * disposed in onDestroy.
     */
    var servicesSearchDisposable: Disposable? = null

    /**
     * Root view kept so the progress-bar helpers can reach their views from asynchronous
     * callbacks.
     */
    private var mainView: View? = null

    // Minimum match score a place needs to be listed in the search results
    val minimumSearchScore = 75

    /**
     * Each Firebase query paired with the listener added to it, so onDestroy can detach listeners
     * whose single event has not yet arrived.
     */
    private val registers = ArrayList<Pair<Query, ValueEventListener>>()


    override fun shouldHideActionbar(): Boolean = true
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        this.arguments?.let {
            // If the arguments lack a place id, both cache lookups are skipped and listPlaces and
            // parentPlace stay null.
            it.getString(ARG_PLACE_ID)?.let { placeId ->
                LzCache.placesFromParentCache[placeId]?.subscribe { listPlacesItems -> listPlaces = listPlacesItems }
                LzCache.placeCache[placeId]?.subscribe { optionalPlace ->
                    if (optionalPlace.isPresent) parentPlace = optionalPlace.get()
                }
            }
        }
        setExplorationFeatures(BaseLzActivity.EXPLORATION_FEATURE_ALL, false)
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.fragment_search_places, container, false)
        mainView = view
        val searchView: FloatingSearchView = view.findViewById(R.id.floating_search_places_view)
        val textNotFound = view.findViewById<RelativeLayout>(R.id.search_places_result_text)

        setTitle("")

        val newFrame: FrameLayout = view.findViewById(R.id.places_search_container)
        // Gives the left action and clear buttons accessibility descriptions reused from the
        // support library's own strings.
        searchView.findViewById<View>(R.id.left_action).contentDescription = getString(R.string.abc_action_bar_up_description)
        searchView.findViewById<View>(R.id.clear_btn).contentDescription = getString(R.string.abc_searchview_description_clear)

        searchView.setOnMenuItemClickListener { item ->
            if (item.itemId == R.id.action_search_places) {
                // The menu button and the keyboard search action make the same choice. A
                // connection sends the query to the server endpoint; otherwise categories are
                // resolved locally before the search.
                if (SoldelioUtils(requireContext()).isConnectedToInternet()) {
                    useSubplacesSearchEndpoint(
                        searchView,
                        newFrame,
                        textNotFound
                    )
                } else {
                     searchActionProcess(
                        searchView,
                        newFrame,
                        textNotFound
                    )
                }
            }
        }

        // Both the left action view and the home action pop this fragment, so either way back
        // leaves the search screen.
        searchView.findViewById<View>(R.id.left_action).setOnClickListener { popThis() }
        searchView.setOnHomeActionClickListener { popThis() }
        searchView.setOnSearchListener(object : FloatingSearchView.OnSearchListener {
            override fun onSearchAction(currentQuery: String) {
                Timber.e("Search Action")
                if (SoldelioUtils(requireContext()).isConnectedToInternet()) {
                    useSubplacesSearchEndpoint(
                        searchView,
                        newFrame,
                        textNotFound
                    )
                } else {
                    searchActionProcess(
                        searchView,
                        newFrame,
                        textNotFound
                    )
                }

            }
            override fun onSuggestionClicked(suggestion: SearchSuggestion) {
                Timber.i("Searcher onsuggestionClicked")

            }
        })

        // The search field gets focus when the screen opens, so the user can type at once.
        searchView.setSearchFocused(true)

        searchView.setOnFocusChangeListener(object : FloatingSearchView.OnFocusChangeListener {
            override fun onFocus() {
                Timber.i("Searcher focused")
            }
            override fun onFocusCleared() {

            }
        })

        return view
    }

    /**
     * Online path. It shows the progress bar, asks the API for the places matching the query, and
     * passes the returned list to the shared scoring step.
     */
    private fun useSubplacesSearchEndpoint(
        searchView: FloatingSearchView,
        newFrame: FrameLayout,
        textNotFound: RelativeLayout
    ) {
        showProgressBar()
        safeLet(listPlaces, parentPlace) { places, parentPlace ->
            val placesIds = listOf(parentPlace.id) + places.filter { it.hasMessagePoints }.map { it.id }

            val callback = object : MyConnectionCallback<PlaceItem.PlaceList>() {
                override fun onSuccess(
                    call: Call<PlaceItem.PlaceList>,
                    response: Response<PlaceItem.PlaceList>
                ) {
                    super.onSuccess(call, response)
                    // When the response has no body, no search runs.
                    response.body()?.toList()?.let {
                        searchInPlacesWithCategoryAndParentPlace(
                            placesWithAllTheCategories = it,
                            parentPlace = parentPlace,
                            searchView = searchView,
                            newFrame = newFrame,
                            textNotFound = textNotFound
                        )
                    }
                }
                override fun onNotSuccess(call: Call<PlaceItem.PlaceList>) {
                    super.onNotSuccess(call)
                    // On failure the progress bar is hidden, the results container is hidden and
                    // the not-found text is shown.
                    hideProgressBarAndShowResults()
                    newFrame.visibility=View.GONE
                    textNotFound.visibility = View.VISIBLE
                }
            }
            val call = lzActivity?.let {activity ->  activity.api?.let {
                    // Sends the raw query, the parent's institution, the id list and the language
                    // of the first default locale, which may be null.
                    it.placesByInstitutionAndFilters(searchView.query, parentPlace.parentInstitution!!,placesIds,LocaleListCompat.getDefault().get(0)?.language)
                }
            }

            // If the activity or its api is missing, call is null and no request is made.
            call?.let { lzActivity?.connectionsManager?.enqueueWithRetry(it,callback)}
        }
    }

    /**
     * Offline path. It attaches service category names to the cached places, then runs the same
     * scoring step as the online path.
     */
    private fun searchActionProcess(
        searchView: FloatingSearchView,
        newFrame: FrameLayout,
        textNotFound: RelativeLayout
    ){
            showProgressBar()
            safeLet(listPlaces, parentPlace) { places, parentPlace ->
                safeLet(searchView.query, parentPlace.id, parentPlace.parentInstitution) { query, placeId, institutionId ->
                    FirebaseLoggingHelper(requireContext()).logSubPlacesSearch(query, placeId, institutionId)
                }

                servicesSearchDisposable?.dispose()
                // take(1) keeps only the first emitted list. If nothing arrives within 20 seconds,
                // an empty list is searched instead, which ends in the not-found text.
                servicesSearchDisposable = addServiceCategoryToPlaces(places, parentPlace.servicePlaces)
                    .take(1)
                    .timeout(20,TimeUnit.SECONDS, Observable.just<List<Place>>(listOf()))
                    .subscribeBy(onNext = { placesWithCategoryName ->
                        searchInPlacesWithCategoryAndParentPlace(
                            placesWithAllTheCategories = placesWithCategoryName,
                            parentPlace = parentPlace,
                            searchView = searchView,
                            newFrame = newFrame,
                            textNotFound = textNotFound
                        )

                    }, onError = {
                        LzCountlyAnalytics.getInstance().recordThrowable(it)
                        newFrame.visibility=View.GONE
                        textNotFound.visibility = View.VISIBLE

                    }
                    )
            }
    }


    // It is necesary to call subscribeBy to actually make the request
    private fun addServiceCategoryToPlaces(places: List<Place>, servicePlaces: List<ServicePlaces>?): Observable<List<Place>> {

        // With no service places, the cached places are returned unchanged in a single emission.
        return servicePlaces?.let { servicePlaces ->
            val database = FirebaseDatabase.getInstance()
            val queryReference = database.getReference("context/services")

            // Reads the services node once per subscription. The emitter sends the same places
            // list after categories have been added to its elements.
            return Observable.create<List<Place>> { subscriber ->

                val queryListener = object : ValueEventListener {
                    override fun onCancelled(dbError: DatabaseError) {
                        subscriber.onError(dbError.toException())
                        subscriber.onComplete()
                    }

                    override fun onDataChange(snapshot: DataSnapshot) {
                        // Category names are added to the Place objects themselves, so the
                        // caller's list gains them too.
                        val serviceCategories = Service.dynamicParse(snapshot.value as? Map<String, Any>)
                        matchPlacesWithServices(
                            servicePlaces = servicePlaces,
                            places = places,
                            serviceCategories = serviceCategories
                        )
                        subscriber.onNext(places)
                        subscriber.onComplete()
                    }
                }
                queryReference.addListenerForSingleValueEvent(queryListener)
                // Recorded so that onDestroy can remove the listener if the fragment goes away
                // first.
                registers.add(Pair(queryReference,queryListener))
            }
        } ?: Observable.just<List<Place>>(places)
   }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches every Firebase listener still registered and disposes the offline category
        // subscription.
        registers.forEach {
            it.first.removeEventListener(it.second)
        }
        registers.clear()

        servicesSearchDisposable?.dispose()
    }

    override fun onStop() {
        super.onStop()
        // Stops any pending scoring result from updating views once the fragment is no longer
        // visible.
        subPlacesDisposable?.dispose()
    }

    private fun showProgressBar() {
        // Switched to the UI thread because callers may run on other threads. Nothing happens if
        // the fragment has no activity or no view.
        activity?.apply {
            runOnUiThread {
                val pl = this@SearchPlacesFragment
                pl.mainView?.findViewById<ProgressBar>(R.id.progress_bar)?.apply { visibility = View.VISIBLE }
                pl.mainView?.findViewById<View>(R.id.places_search_container)?.apply { visibility = View.GONE }
            }
        }
    }

    internal fun hideProgressBarAndShowResults() {
        activity?.apply {
            runOnUiThread {
                val pl = this@SearchPlacesFragment
                pl.mainView?.findViewById<ProgressBar>(R.id.progress_bar)?.apply { visibility = View.GONE }
                pl.mainView?.findViewById<View>(R.id.places_search_container)?.apply { visibility = View.VISIBLE }
            }
        }
    }



    /**
     * For each service place, every listed place id found among places gets that service's
     * category name added. For example, service "s1" listing places "a" and "b", with "s1" mapped
     * to a service named X, gives both places X. Unknown ids and services without a category are
     * skipped.
     */
    internal fun matchPlacesWithServices(servicePlaces: List<ServicePlaces>, places: List<Place>, serviceCategories: Map<String, Service> ) {

        val placesDictionary: Map<String, Place> = placesToDictionary(places)

        servicePlaces.forEach { servicePlace: ServicePlaces ->
            servicePlace.places?.forEach { i: String ->
                placesDictionary[i]?.apply {
                    serviceCategories[servicePlace.id]?.apply {
                        serviceCategoryNames.add(this.name)
                    }
                }
            }
        }
    }

    /**
     * Places without an id are left out. If two places share an id, the later one replaces the
     * earlier.
     */
    private fun placesToDictionary(places: List<Place>): HashMap<String, Place> {
        val placesDictionary = HashMap<String, Place>()
        places.forEach {
            it.id?.let { id -> placesDictionary[id] = it }
        }
        return placesDictionary
    }

    private fun getResultsFragment(): SimplePlaceListFragment? {

        // Returns null when no fragment has the results tag or the tagged fragment is of another
        // type.
        return childFragmentManager.findFragmentByTag("results_fragment")?.let { frag ->
            if (frag is SimplePlaceListFragment) frag as SimplePlaceListFragment else null
        }
    }

    /**
     * Runs body on a new transaction of the given manager and commits it right away.
     */
    private inline fun callInTransaction(manager: FragmentManager, body: FragmentTransaction.() -> Unit) {
        val transaction = manager.beginTransaction()
        transaction.body()
        transaction.commit()
    }

    /**
     * Searches the current query among the given places and the parent place,
     * skipping the parent place itself, and shows the results.
     */
    internal fun searchInPlacesWithCategoryAndParentPlace(
        placesWithAllTheCategories: List<Place>,
        parentPlace: Place,
        searchView: FloatingSearchView,
        newFrame: FrameLayout,
        textNotFound: RelativeLayout
    ) {
        // The parent is added to the list, but its id is also passed as skipped, so it never
        // appears among the results.
        val placeList: List<Place> = placesWithAllTheCategories + listOf(parentPlace)
        // The results fragment is looked up before the asynchronous search, and that instance is
        // the one reused when results arrive.
        val results = getResultsFragment()
        val query = searchView.query.trim().toString()
        // An empty or whitespace-only query does nothing further here.
        if (query.isNotEmpty()) {

            safeLet(parentPlace.id, parentPlace.parentInstitution) { placeId, institutionId ->
                FirebaseLoggingHelper(requireContext()).logSubPlacesSearch(query, placeId, institutionId)
            }

            hideKeyboard(searchView)
            subPlacesDisposable?.dispose()
            // When the parent has no id, no place is skipped by id.
            subPlacesDisposable = searchQueryInPlaces(query, placeList, parentPlace.id?.let { setOf(it) } ?: emptySet())
                .take(1)
                .subscribeBy(onNext = { resultsList ->
                    hideProgressBarAndShowResults()
                    initializeOrReuseResultsView(results, resultsList, query)
                    if (resultsList.size == 1) {
                        val placeFragment = PlaceInfoFragment.makeInstance(resultsList[0])
                        openNewContentFragment(placeFragment)
                    } else {
                        newFrame.visibility= if(resultsList.isNotEmpty()) View.VISIBLE else View.GONE
                        textNotFound.visibility = if (resultsList.isNotEmpty()) View.GONE else View.VISIBLE
                    }
                }, onError = { err ->
                    LzCountlyAnalytics.getInstance().recordThrowable(err)
                    newFrame.visibility=View.GONE
                    textNotFound.visibility = View.VISIBLE
                }
                )
        }
    }

    private fun initializeOrReuseResultsView(
        resultsFrag: SimplePlaceListFragment?,
        resultsList: List<Place>,
        text: String
    ) {
        // An existing results fragment only gets the new places. Otherwise a new list fragment is
        // added to the results container under the same tag that getResultsFragment looks up.
        if (resultsFrag != null) {
            resultsFrag.onNewPlaces(resultsList)

        } else {
            try {
                val placeListFragment = SimplePlaceListFragment.makeInstance(
                    resultsList,
                    R.string.loading,
                    R.string.search_place,
                    showDistances = true,
                    numberMarkers = true,
                    ordered = false,
                    parentPlace = parentPlace,
                    searchQuery = text
                )

                callInTransaction(childFragmentManager) {
                    add(R.id.places_search_container, placeListFragment,
                        "results_fragment")
                }

            } catch (ie: InstantiationException) {
                Timber.e(ie)
            } catch (ie2: IllegalAccessException) {
                Timber.e(ie2)
            }
        }
    }

    private fun searchQueryInPlaces(
        query: String,
        placeList: List<Place>,
        skippedPlacesId: Set<String>
    ): Observable<List<Place>> {
        // collectPlaces gets the parent id, or an empty string when it has none. Every emitted
        // list is scored, and if nothing comes within 20 seconds an empty list is emitted instead.
        return PlaceItem.collectPlaces(placeList,parentPlace?.id ?: "").map {

            // Each place is paired with its score for this query. For example, scores 90, 60 and
            // 80 yield the places scoring 90 and 80, in that order.
            val listPlaces = it.map { Pair(it, it.matchTextScore(query)) }
            // Results are sorted descending by score, so the best match comes first and the
            // weakest accepted match comes last. Scores below minimumSearchScore (75) are dropped, and so
            // is any place whose id is in skippedPlacesId.
            listPlaces.filter { !skippedPlacesId.contains(it.first.id) && it.second >= minimumSearchScore }
                .sortedByDescending { it.second }
                .map { it.first }
        }
            .timeout(20,TimeUnit.SECONDS, Observable.just(listOf()))

    }

    private fun hideKeyboard(view: View) {
        // Hides the soft keyboard using the window token of the given view.
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    companion object {
        /**
         * The place id is stored in the arguments, so onCreate can load the parent and its
         * children from the cache, including after the fragment is recreated.
         */
        fun makeInstance(placeId: String): SearchPlacesFragment {
            val frag = SearchPlacesFragment()
            frag.arguments = Bundle().apply {
                putString(ARG_PLACE_ID, placeId)
            }

            return frag
        }

        private const val ARG_PLACE_ID =  "place_id"
    }
}
