/*
 * Shows a list of institutions read from Firebase Realtime Database, filtered by their visibility
 * against the signed-in user's roles, and switches between a progress bar, the list and an empty
 * message with a contact link. onStart wires the adapter to the current country, region and city,
 * then startInstitutionsUpdates subscribes to the user's roles node; each roles emission attaches
 * a listener on verified institutions. Every data change rebuilds the shared institutions list and
 * asks once per institution for its category translations. onStop detaches the database listeners,
 * the preference listener and the subscriptions, so each onStart registers them again.
 */
package com.soldelio.ui

import android.content.ActivityNotFoundException
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import durdinapps.rxfirebase2.RxFirebaseDatabase
import com.fasterxml.jackson.core.type.TypeReference
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.soldelio.R
import com.soldelio.data.CurrentCountryViewModel
import com.soldelio.data.Multilanguage
import com.soldelio.data.adapter.InstitutionsAdapter
import com.soldelio.data.adapter.ObjectViewHolder
import com.soldelio.data.roles.UserRoles
import com.soldelio.data.web.Institution
import com.soldelio.lib.LzCountlyAnalytics
import com.soldelio.lib.LzPreferences
import com.soldelio.lib.ContactEmail
import com.soldelio.lib.parsing.LzObjectMapper
import io.reactivex.rxjava3.disposables.Disposable
import timber.log.Timber

class InstitutionsFragment : BaseLzFragment(), ObjectViewHolder.IlistClickListener {


    /**
     * Created in onStart and read there for the current region and city, both initially and on
     * later preference changes.
     */
    var preferences: LzPreferences? = null
    private val currentCountryViewModel: CurrentCountryViewModel by activityViewModels()
    /**
     * Records whether the list, rather than the empty message, is shown, so
     * updateInstitutionsVisibility only swaps views when the state flips; onStop resets it.
     */
    private var areInstitutionsVisible = false
    /**
     * Stays false until the adapter first reports ready after onStart, at which point the progress
     * bar is hidden once.
     */
    private var viewReady = false
    /**
     * Null until the first roles emission; with null roles every role check below fails, so
     * restricted and hidden institutions are left out.
     */
    var userRoles: UserRoles? = null
    private var countryDisposable: Disposable? = null
    private var userRolesDisposable: Disposable? = null
    /**
     * Outlives onStop, so the next onStart can refill the adapter before the database answers.
     */
    val institutions = mutableListOf<Institution>()
    /**
     * Every query and listener attached here, kept so onStop can detach each one.
     */
    private val databaseListeners = ArrayList<Pair<Query, ValueEventListener>>()
    var listener: SharedPreferences.OnSharedPreferenceChangeListener? = null

    private fun startInstitutionsUpdates(adapter: InstitutionsAdapter) {
        val firebaseDatabase = FirebaseDatabase.getInstance()
        // May be null when nobody is signed in; it is interpolated into the roles path as is.
        val userId = FirebaseAuth.getInstance().currentUser?.uid
        val valueEventListener: ValueEventListener =
            object : ValueEventListener {
                override fun onCancelled(databaseError: DatabaseError) {
                    LzCountlyAnalytics.getInstance().recordThrowable(databaseError.toException())
                }

                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    val objectMapper = LzObjectMapper.getInstance()
                    // A snapshot that is not a map, for example when no verified institutions
                    // exist, leaves the adapter and list as they were.
                    if (dataSnapshot.value is Map<*, *> && dataSnapshot.value != null) {
                        // Both are cleared before rebuilding so institutions removed in the
                        // database disappear from the list.
                        adapter.clearInstitutions()
                        institutions.clear()
                        for ((key, value) in dataSnapshot.value as Map<*, *>) {
                            // Entries whose key is not a String or whose value is not a map are
                            // skipped without logging.
                            if (key is String) {
                                if (value is Map<*, *>) {
                                    try {
                                        val institution = objectMapper.convertValue(
                                            value,
                                            object : TypeReference<Institution>() {}
                                        )
                                        institution.id = key
                                        // Reset to a default value on each rebuild; the category
                                        // lookup below replaces it when it succeeds.
                                        institution.localizedCategory =
                                            Multilanguage.defaultBuild("")
                                        when (institution.visibility) {
                                            VISIBILITY_PUBLIC -> {
                                            }
                                            // A restricted institution is kept only for a soldelio
                                            // admin, a user whose institution roles contain its
                                            // id, or a user with a place role pointing at it. A
                                            // null place map makes the last check yield null,
                                            // which is not false, so it counts as no match.
                                            VISIBILITY_RESTRICTED -> if (userRoles?.soldelio?.isAdmin() != true &&
                                                userRoles?.institution?.containsKey(institution.id) != true &&
                                                userRoles?.place
                                                    ?.filter { it.value.institution == institution.id }
                                                    ?.isEmpty() != false
                                            ) {
                                                continue
                                            }
                                            // Hidden institutions are kept only for admins; public
                                            // ones and unknown visibility values fall through and
                                            // are always kept.
                                            VISIBILITY_HIDDEN -> // If the user is not an admin, don't show it
                                                if (userRoles?.soldelio?.isAdmin() != true) {
                                                    continue
                                                }
                                            else -> {
                                            }
                                        }
                                        institutions.add(institution)

                                        //Get details from categories
                                        val categoryRef =
                                            firebaseDatabase.getReference(
                                                String.format(
                                                    "context/general_category/institution/category/%s/lang",
                                                    institution.category
                                                )
                                            )
                                        // Asked once per kept institution on every data change;
                                        // the answer comes asynchronously, usually after
                                        // setInstitutions below, so the adapter is told to redraw
                                        // when it arrives.
                                        categoryRef.addListenerForSingleValueEvent(object : ValueEventListener {
                                            override fun onCancelled(error: DatabaseError) {
                                                LzCountlyAnalytics.getInstance().recordThrowable(error.toException())
                                            }

                                            override fun onDataChange(snapshot: DataSnapshot) {
                                                if (snapshot.value != null) {
                                                    try {
                                                        val multilanguage = objectMapper.convertValue(
                                                            snapshot.value,
                                                            object : TypeReference<Multilanguage>() {}
                                                        )
                                                        institution.localizedCategory = multilanguage
                                                        adapter.notifyDataSetChanged()
                                                    } catch (e: IllegalArgumentException) {
                                                        Timber.e(e)
                                                    }
                                                }
                                            }

                                        })
                                    } catch (e: IllegalArgumentException) {
                                        // One institution failing to convert is logged and skipped
                                        // while the loop continues with the rest.
                                        Timber.e(e)
                                    }
                                }
                            }
                        }
                        // Runs after the loop, so the adapter gets the complete filtered list and
                        // the empty-or-list state is recomputed from it.
                        adapter.setInstitutions(institutions)
                        updateInstitutionsVisibility(adapter)
                    }

                }
            }
        val databaseReference =
            firebaseDatabase.getReference("institutions").apply {
                // Asks Firebase to keep the local copy of institutions synced even when no
                // listener is attached.
                keepSynced(true)
            }
        val userRolesRef =  firebaseDatabase.getReference("userRoles/$userId")
        val objectMapper = LzObjectMapper.getInstance()
        // Roles are stored before the institutions listener is attached, so the first filtering
        // already sees them. Every later roles change attaches the listener to a new query and
        // records that pair too.
        userRolesDisposable = RxFirebaseDatabase.observeValueEvent(userRolesRef).subscribe({ snapshot ->
            userRoles = objectMapper.convertValue(snapshot.value, UserRoles::class.java)
            // Only institutions whose isVerified child equals true are requested.
            val verifiedRef = databaseReference.orderByChild("isVerified").equalTo(true)
            verifiedRef.addValueEventListener(valueEventListener)
            databaseListeners.add(Pair(verifiedRef, valueEventListener))
        }, { error ->
            Timber.e(error)
        })


    }

    fun updateInstitutionsVisibility(adapter: InstitutionsAdapter) {
        // Does nothing once the fragment has no view.
        val view = view ?: return

        // True only on the first call after onStart where the adapter is ready; it forces one of
        // the branches below to run. For example, with zero items and areInstitutionsVisible
        // already false, only exitLoading makes the empty message appear.
        val exitLoading = !viewReady && adapter.getReady()
        if (exitLoading) {
            val progressBar = view.findViewById<View>(R.id.progress_bar)
            progressBar?.visibility = View.GONE
            viewReady = true
        }
        val recyclerView =
            view.findViewById<RecyclerView>(R.id.institutions_recycler) ?: return

        // Shows the empty message and the contact link when there are no items and the list was
        // visible, or loading has just ended.
        if (adapter.itemCount == 0 && (areInstitutionsVisible || exitLoading)) {
            // Hide the list and show the message if there are no institutions and the list is visible
            val emptyView = view.findViewById<View>(android.R.id.empty)
            emptyView?.visibility = View.VISIBLE
            val socialContactMessage = view.findViewById<View>(R.id.social_contact)
            socialContactMessage?.visibility = View.VISIBLE
            recyclerView.visibility = View.GONE
            areInstitutionsVisible = false
        } else if (adapter.itemCount > 0 && (!areInstitutionsVisible || exitLoading)) {
            //  Show the list and hide the message if there are institutions and the list is not visible
            val emptyView = view.findViewById<View>(android.R.id.empty)
            emptyView?.visibility = View.GONE
            val socialContactMessage = view.findViewById<View>(R.id.social_contact)
            socialContactMessage?.visibility = View.GONE
            recyclerView.visibility = View.VISIBLE
            areInstitutionsVisible = true
        }
    }

    /**
     * The clicked object must be an Institution and the parent fragment a BaseLzFragment;
     * otherwise the casts throw.
     */
    override fun listClicked(v: View, o: Any?, i: Int) {
        val institution = o as Institution
        val next: Fragment = InstitutionProfileFragment.makeInstance(institution)
        (parentFragment as BaseLzFragment).openNewContentFragment(next)
    }

    /**
     * Builds the list with an adapter that reports clicks to this fragment; data and filters are
     * attached later in onStart.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        setTitle(R.string.accessible_locations)
        // Inflate the layout for this fragment
        val fragmentView = inflater.inflate(
            R.layout.fragment_institutions_list,
            container,
            false
        )
        val recyclerView =
            fragmentView.findViewById<RecyclerView>(R.id.institutions_recycler)
        recyclerView.addItemDecoration(SimpleDividerItemDecoration(requireContext()))
        val linearLayoutManager: LinearLayoutManager =
            LinearLayoutManager(context)
        // The RecyclerView's own size does not change when the adapter's content changes.
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = linearLayoutManager
        recyclerView.adapter = InstitutionsAdapter(this)
        return fragmentView
    }

    override fun onStart() {
        super.onStart()
        // Nothing is wired when the view is missing.
        view ?: return
        // Lets the progress bar be hidden again once the adapter becomes ready in this start
        // cycle.
        viewReady = false
        val recyclerView =
            view!!.findViewById<RecyclerView>(R.id.institutions_recycler)
        val adapter = recyclerView.adapter as? InstitutionsAdapter
        adapter ?: return
        // Each country change is passed to the adapter as its two-letter code and the visibility
        // is recomputed.
        currentCountryViewModel.country.observe(viewLifecycleOwner) { currentCountry ->
            adapter.updateCountry(currentCountry.iso2Code)
            updateInstitutionsVisibility(adapter)
        }
        preferences = LzPreferences(requireContext())
        adapter.updateRegion(preferences?.currentRegion)
        adapter.updateCity(preferences?.currentCity)
        updateInstitutionsVisibility(adapter)
        // Only the region and city keys are handled; changes to any other preference are ignored.
        listener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
            when(key){
                "PREF_CURRENT_REGION" -> {
                    adapter.updateRegion(preferences?.currentRegion)
                    updateInstitutionsVisibility(adapter)
                }
                "PREF_CURRENT_CITY" -> {
                    adapter.updateCity(preferences?.currentCity)
                    updateInstitutionsVisibility(adapter)
                }
            }
        }
        // Undone in onStop through the same listener reference.
        preferences?.registerPreferenceChangeListener(listener!!)

        // Shows the list kept from the previous start cycle right away instead of waiting for the
        // database.
        if (institutions.isNotEmpty()) {
            adapter.setInstitutions(institutions)
        }
        startInstitutionsUpdates(adapter)
        updateInstitutionsVisibility(adapter)

        // The contact address comes from Remote Config at click time; when no app can handle the
        // email intent, a short toast is shown instead.
        val contactFaqs = view!!.findViewById<View>(R.id.social_contact)
        contactFaqs?.setOnClickListener {
            try {
                val email = FirebaseRemoteConfig.getInstance().getString("contact_email")
                startActivity(ContactEmail.getIntent(requireContext(), email))
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(context, R.string.error_no_email_clients, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Releases everything onStart set up, so repeated start and stop cycles do not stack listeners
     * across cycles.
     */
    override fun onStop() {
        super.onStop()
        // Combined with viewReady being reset in onStart, the next start re-applies the list or
        // empty state from scratch.
        areInstitutionsVisible = false
        for (database in databaseListeners) {
            database.first.removeEventListener(database.second)
        }
        listener?.let {
            preferences?.unregisterPreferenceChangeListener(it)
        }
        // Cleared only after every listener has been removed, so the next onStart begins with an
        // empty record.
        databaseListeners.clear()
        countryDisposable?.dispose()
        userRolesDisposable?.dispose()
    }

    /**
     * The visibility constants are the strings compared with each institution's visibility value
     * during filtering.
     */
    companion object {
        const val VISIBILITY_PUBLIC = "public"
        const val VISIBILITY_HIDDEN = "hidden"
        const val VISIBILITY_RESTRICTED = "restricted"
        fun makeInstance(): InstitutionsFragment {
            return InstitutionsFragment()
        }
    }
}
