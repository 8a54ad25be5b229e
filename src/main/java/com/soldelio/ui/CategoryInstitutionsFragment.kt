/*
 * Lists the institutions of one category, searched around the device's last known position.
 * Arguments from makeInstance set the category and title in onCreate. Each time the screen becomes
 * visible, the stored list is either reused, or one location fix is awaited and loadInstitutions
 * runs. The search result goes through updateInstitutions, which fills the adapter and starts one
 * Firebase lookup per institution to attach its localized category name. The location subscription
 * is shared between the resume and pause hooks, so at most one is kept alive at a time.
 */
package com.soldelio.ui

import android.content.SharedPreferences
import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.fasterxml.jackson.core.type.TypeReference
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.FirebaseDatabase
import com.soldelio.R
import com.soldelio.data.CategoryQueryResult
import com.soldelio.data.Multilanguage
import com.soldelio.data.adapter.InstitutionsCategoryAdapter
import com.soldelio.data.adapter.ObjectViewHolder
import com.soldelio.data.roles.UserRoles
import com.soldelio.data.routing.LzLocation
import com.soldelio.data.web.Institution
import com.soldelio.lib.SoldelioUtils
import com.soldelio.lib.LocationStreamListener
import com.soldelio.lib.LzCountlyAnalytics
import com.soldelio.lib.LzPreferences
import com.soldelio.lib.MyConnectionCallback
import com.soldelio.lib.parsing.LzObjectMapper

import durdinapps.rxfirebase2.RxFirebaseDatabase
import io.reactivex.rxjava3.core.Observable

import io.reactivex.rxjava3.disposables.Disposable

import retrofit2.Call
import retrofit2.Response

/**
 * Receives row clicks from InstitutionsCategoryAdapter, which is given this fragment as its
 * listener in onCreateView.
 */
class CategoryInstitutionsFragment : BaseLzFragment(),
    ObjectViewHolder.IlistClickListener {
    var categoryId: String? = null
    var institutionsAdapter: InstitutionsCategoryAdapter? = null
    var preferences: LzPreferences? = null
    var listener: SharedPreferences.OnSharedPreferenceChangeListener? = null
    lateinit var recyclerView: RecyclerView
    lateinit var progressBar: LinearLayout
    /**
     * Holds the last results so that a resume with a recent location can show them again without a
     * new search.
     */
    val institutions: MutableList<Institution> = ArrayList()
    var categoryTitle: String? = null
    /**
     * Filled in place by the location stream, so its latitude and longitude are what
     * loadInstitutions sends.
     */
    var mLastLocation = Location("")
    /**
     * Kept so that onInvisibleOrPaused can dispose the pending fix, and so that
     * onVisibleAndResumed does not open a second one while this one is live.
     */
    private var mLocationSubscription: Disposable? = null
    var userRoles: UserRoles? = null
    /**
     * Returns without a request when the category is null or empty, and also when
     * connectionsManager is null.
     */
    fun loadInstitutions() {
        if (categoryId == null || categoryId?.isEmpty() == true) return
        // The API expects a JSON array of categories, so a single id such as 42 is serialized as
        // ["42"].
        val categories: List<String?> = List(1) { categoryId }
        val objectMapper = LzObjectMapper.getInstance()
        val serializedCategories = objectMapper.writeValueAsString(categories)
        val manager = connectionsManager
        if (manager != null) {
            // Uses whatever mLastLocation holds at call time, so a search started before any fix
            // uses the coordinates of the unset Location.
            val call = lzActivity?.api?.categorySearchInst(
                mLastLocation.latitude, mLastLocation.longitude, serializedCategories
            )
            manager.enqueueWithRetry(
                call!!,
                object :
                    MyConnectionCallback<CategoryQueryResult<Institution.InstitutionList>>() {
                    override fun onSuccess(
                        call: Call<CategoryQueryResult<Institution.InstitutionList>>,
                        response: Response<CategoryQueryResult<Institution.InstitutionList>>
                    ) {
                        super.onSuccess(call, response)
                        // The progress bar is only hidden on success, so a failed request leaves
                        // it showing.
                        progressBar.visibility = View.GONE
                        recyclerView.visibility = View.VISIBLE
                        val body: CategoryQueryResult<Institution.InstitutionList>? =
                            response.body()
                        // The result is copied into a new ArrayList, which keeps the argument of
                        // updateInstitutions separate from the field that it clears.
                        updateInstitutions(ArrayList(body?.result!!))
                    }
                })
        }
    }

    override fun onVisibleAndResumed() {
        super.onVisibleAndResumed()
        // A fix counts as usable here only if SoldelioUtils accepts it with the limit 5; otherwise
        // a new fix is requested.
        if (SoldelioUtils(requireContext()).isLocationRecentEnough(mLastLocation, 5)) {
            // With a usable location and an empty stored list, this branch shows nothing and
            // starts no search.
            if (institutions.size > 0) {
                institutionsAdapter?.setInstitutions(institutions)
                progressBar.visibility = View.GONE
                recyclerView.visibility = View.VISIBLE
            }
        } else {
            lzActivity?.requestLocationStream(object : LocationStreamListener {
                override fun onLocationStreamObtained(stream: Observable<LzLocation>) {
                    // A live subscription is left in place, so repeated resumes before a pause do
                    // not stack searches.
                    if (mLocationSubscription == null || mLocationSubscription?.isDisposed!!) {
                        // Only the first location update is needed to run the search
                        mLocationSubscription = stream.take(1L).subscribe(
                            { location: LzLocation ->
                                mLastLocation.set(location)
                                // Each new location triggers a search whose results replace
                                // institutions.
                                loadInstitutions()
                            }
                        ) { err: Throwable ->
                            LzCountlyAnalytics.getInstance()
                                .recordThrowable(err)
                        }
                    }
                }
            })
        }
    }

    override fun onInvisibleOrPaused() {
        super.onInvisibleOrPaused()
        if (mLocationSubscription != null) {
            // Disposing drops a fix that has not arrived yet, so no search starts while the
            // fragment is hidden.
            mLocationSubscription!!.dispose()
        }
        // Nulling the field lets the next resume pass the null check and subscribe again.
        mLocationSubscription = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            if (requireArguments().containsKey(ARG_DYNAMIC_CATEGORY_ID)) {
                // Both keys are written by makeInstance, and either field stays null if its key is
                // absent.
                categoryId = requireArguments().getString(ARG_DYNAMIC_CATEGORY_ID)
            }
            if (requireArguments().containsKey(ARG_TITLE_STRING)) {
                categoryTitle = requireArguments().getString(ARG_TITLE_STRING)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        if (categoryTitle != null) {
            // The title is applied only when the title argument was supplied.
            setTitle(categoryTitle!!)
        }
        val rootView =
            inflater.inflate(R.layout.fragment_institutions_list, container, false)
        recyclerView = rootView.findViewById(R.id.institutions_recycler)
        progressBar = rootView.findViewById(R.id.progress_bar)
        val dividerItemDecoration =
            SimpleDividerItemDecoration(requireContext())
        recyclerView.addItemDecoration(dividerItemDecoration)
        val mLayoutManager: RecyclerView.LayoutManager = LinearLayoutManager(context)
        recyclerView.setHasFixedSize(true)
        recyclerView.setLayoutManager(mLayoutManager)
        // Passing this fragment makes listClicked the handler for row taps.
        institutionsAdapter = InstitutionsCategoryAdapter(this)
        recyclerView.setAdapter(institutionsAdapter)
        return rootView
    }

    override fun listClicked(v: View, data: Any?, position: Int) {
        // The adapter is expected to pass an Institution as data, since any other type fails this
        // cast.
        val institution = data as Institution
        val fragment = InstitutionProfileFragment.makeInstance(institution)
        // The profile opens through the parent fragment, so this fragment must be hosted inside a
        // BaseLzFragment.
        val parentBaseFragment = parentFragment as BaseLzFragment
        parentBaseFragment.openNewContentFragment(fragment)
    }

    /**
     * Replaces the stored list with these results and hands the adapter this batch; category names
     * fill in later as each lookup returns.
     */
    fun updateInstitutions(institutions: List<Institution>) {
        // The parameter shadows the field, so passing the field itself here would empty the list
        // being looped over.
        this.institutions.clear()
        val instReference = FirebaseDatabase.getInstance()
        val objectMapper = LzObjectMapper.getInstance()
        for (inst in institutions) {
            val catReference = instReference
                .getReference(
                    String.format("context/general_category/institution/category/%s/lang", inst.category)
                )
            // Each lookup is asynchronous and is not kept for disposal, so its callback can run
            // after the loop and after setInstitutions.
            RxFirebaseDatabase.observeSingleValueEvent(catReference)
                .subscribe({ futureCat: DataSnapshot ->
                    val catObject = futureCat.value
                    // The empty default is set first, so a missing node or a value that cannot be
                    // converted still leaves a non-null name.
                    inst.localizedCategory = Multilanguage.defaultBuild("")
                    if (catObject != null) {
                        try {
                            val localizedCat: Multilanguage = objectMapper.convertValue(catObject, object : TypeReference<Multilanguage>() {})
                            inst.localizedCategory = localizedCat
                        } catch (iae: IllegalArgumentException) {
                            //TODO: log corrupted category object here
                        }
                    }
                }) { err: Throwable ->
                    LzCountlyAnalytics.getInstance()
                        .recordThrowable(err)
                }
            // Rows are added straight away, before their category name arrives.
            this.institutions.add(inst)
            if (institutionsAdapter != null) {
                institutionsAdapter!!.notifyDataSetChanged()
            }
        }
        if (institutionsAdapter != null) {
            // The adapter receives the argument list, which holds the same Institution objects as
            // the field, so names set later by the lookups reach those rows.
            institutionsAdapter!!.setInstitutions(institutions)
        }
    }

    companion object {
        const val VISIBILITY_PUBLIC = "public"
        const val VISIBILITY_RESTRICTED = "restricted"
        const val ARG_DYNAMIC_CATEGORY_ID = "category_id"
        const val ARG_TITLE_STRING = "title"
        /**
         * Builds the fragment with the two argument keys that onCreate reads back.
         */
        fun makeInstance(id: String, title: String): CategoryInstitutionsFragment {
            val fragment = CategoryInstitutionsFragment()
            val args = Bundle()
            args.putString(ARG_DYNAMIC_CATEGORY_ID, id)
            args.putString(ARG_TITLE_STRING, title)
            fragment.arguments = args
            return fragment
        }
    }
}
