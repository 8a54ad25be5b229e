/*
 * Shows verified institutions from the Firebase Realtime Database in a list and opens an
 * institution's profile when it is tapped. onStart registers this fragment as a live listener on
 * "institutions" filtered to isVerified == true. Each onDataChange rebuilds the adapter from the
 * snapshot map and uses each key as the institution id. Each institution's localized category is
 * then read once and written into the same object, and the adapter is redrawn. onCreateView and
 * onSocialItemsLoaded show either the empty view or the list, depending on the adapter's item
 * count.
 */
package com.soldelio.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fasterxml.jackson.core.type.TypeReference
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.soldelio.R
import com.soldelio.data.Multilanguage
import com.soldelio.data.adapter.ObjectViewHolder
import com.soldelio.data.adapter.SocialAdapter
import com.soldelio.data.web.Institution
import com.soldelio.lib.LzCountlyAnalytics
import com.soldelio.lib.parsing.LzObjectMapper
import timber.log.Timber

class SocialFragment : BaseLzFragment(), ValueEventListener, ObjectViewHolder.IlistClickListener {
    /**
     * Created with the fragment rather than the view, so loaded items survive view recreation and
     * onCreateView can check itemCount at once.
     */
    val socialAdapter: SocialAdapter = SocialAdapter(this)
    /**
     * Holds the reference that onStop passes to removeEventListener.
     */
    private var ref: DatabaseReference? = null
    private var progressBar: ProgressBar? = null
    private var socialItemsList: RecyclerView? = null

    /**
     * Hides the progress bar and switches between the empty view and the list; the ?. lookups make
     * this do nothing to views that do not exist yet.
     */
    private fun onSocialItemsLoaded() {
        progressBar?.setVisibility(View.GONE)
        if (socialAdapter.itemCount == 0) {
            view?.findViewById<View>(android.R.id.empty)?.setVisibility(View.VISIBLE)
            socialItemsList?.setVisibility(View.GONE)
        } else {
            view?.findViewById<View>(android.R.id.empty)?.setVisibility(View.GONE)
            socialItemsList?.setVisibility(View.VISIBLE)
        }
    }

    /**
     * Only Institution rows open a profile; clicks with any other object or with null are ignored.
     */
    override fun listClicked(v: View, o: Any?, i: Int) {
        if (o is Institution) {
            openNewContentFragment(InstitutionProfileFragment.makeInstance(o))
        }
    }

    /**
     * Read failures are only reported to analytics, and the list keeps what it already shows.
     */
    override fun onCancelled(databaseError: DatabaseError) {
        LzCountlyAnalytics.getInstance().recordThrowable(databaseError.toException())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.social)
        setExplorationFeatures(BaseLzActivity.EXPLORATION_FEATURE_ALL, false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.fragment_simple_list, container, false)
        val recyclerView = view.findViewById<RecyclerView>(R.id.list_items)
        recyclerView.setLayoutManager(LinearLayoutManager(getContext()))
        recyclerView.setAdapter(socialAdapter)

        recyclerView.addItemDecoration(SimpleDividerItemDecoration(requireContext()))

        progressBar = view.findViewById<ProgressBar>(R.id.progress_bar)

        // The initial visibility comes from the adapter, so the empty view shows until the first
        // data arrives.
        if (socialAdapter.itemCount == 0) {
            view.findViewById<View>(android.R.id.empty)?.setVisibility(View.VISIBLE)
            recyclerView.setVisibility(View.GONE)
        } else {
            view.findViewById<View>(android.R.id.empty)?.setVisibility(View.GONE)
            recyclerView.setVisibility(View.VISIBLE)
        }
        socialItemsList = recyclerView
        return view
    }

    override fun onDataChange(dataSnapshot: DataSnapshot) {
        val lzObjectMapper = LzObjectMapper.getInstance()
        val db = FirebaseDatabase.getInstance()
        // Child data arrives as a Map keyed by child key; any other value, such as null when
        // nothing matches, leaves the adapter unchanged.
        val intenalInastitutions = dataSnapshot.value
        if (intenalInastitutions is Map<*, *>) {

            // Cleared first so that each live update replaces the list instead of adding
            // duplicates.
            socialAdapter.clearInstitutions()
            for ((key, value) in intenalInastitutions.entries) {
                // Entries whose key is not a String, or whose value is not an object, are skipped.
                if (key is String && value is Map<*, *>) {
                    try {
                        // Jackson maps the raw map onto Institution; a mismatch throws
                        // IllegalArgumentException, which skips only that entry.
                        val institution = lzObjectMapper.convertValue<Institution>(value, object : TypeReference<Institution>() {

                        })
                        // The Firebase key is not part of the value map, so it is copied in as the
                        // id.
                        institution.id = key
                        // A placeholder category until the one-shot read below fills it in.
                        institution.localizedCategory = Multilanguage.defaultBuild("")
                        socialAdapter.addInstitution(institution)

                        // Runs after every added institution, so the list appears as soon as the
                        // first one is in.
                        onSocialItemsLoaded()

                        // For example, category "museum" reads
                        // context/general_category/institution/category/museum/lang once; the
                        // closure updates the institution object it captured.
                        db.getReference(String.format("context/general_category/institution/category/%s/lang", institution.category)).addListenerForSingleValueEvent(object : ValueEventListener {
                            override fun onCancelled(databaseError: DatabaseError) {
                                LzCountlyAnalytics.getInstance().recordThrowable(databaseError.toException())
                            }

                            override fun onDataChange(snapshot: DataSnapshot) {
                                val internalSnapshotValue = snapshot.value
                                // A missing lang node leaves the placeholder in place.
                                if (internalSnapshotValue != null) {

                                    try {
                                        val multiLanguage = lzObjectMapper.convertValue<Multilanguage>(internalSnapshotValue, object : TypeReference<Multilanguage>() {

                                        })
                                        // The object is already in the adapter, so only a redraw
                                        // is needed and nothing is added again.
                                        institution.localizedCategory = multiLanguage
                                        socialAdapter.notifyDataSetChanged()
                                    } catch (err: IllegalArgumentException) {
                                        Timber.e(err)
                                    }

                                }
                            }
                        })


                    } catch (err: IllegalArgumentException) {
                        Timber.e(err)
                    }

                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        val db = FirebaseDatabase.getInstance()
        val ref = db.getReference("institutions")
        val queryRef = ref.orderByChild("isVerified")

        // The listener receives the current matching data first and then every later change.
        queryRef.equalTo(true).addValueEventListener(this)
        this.ref = ref
    }

    override fun onStop() {
        super.onStop()
        ref?.removeEventListener(this)
    }
}
