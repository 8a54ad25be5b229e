/*
 * Shows one institution's contact details as a vertical, divided list. makeInstance stores the
 * Parceler-wrapped institution in the arguments bundle, onCreate unwraps it into the institution
 * field, and onCreateView builds the RecyclerView and hands that institution to the adapter, so
 * onCreate must have set the field before the view is created.
 */
package com.soldelio.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.soldelio.R
import com.soldelio.data.adapter.InstitutionContactAdapter
import com.soldelio.data.web.Institution

import org.parceler.Parcels

class InstitutionContactFragment : BaseLzFragment() {

    private var institution: Institution? = null
    private var contactItemsList: RecyclerView? = null
    private var institutionContactAdapter: InstitutionContactAdapter? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val arguments = arguments
        // When the bundle lacks the key, the fragment pops itself instead of showing contacts, and
        // institution stays null.
        if (arguments != null && arguments.containsKey(ARG_INSTITUTION)) {
            institution = Parcels.unwrap<Institution>(arguments.getParcelable(ARG_INSTITUTION))
        } else {
            popThis()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_institution_contact, container, false)
        contactItemsList = rootView.findViewById<RecyclerView>(R.id.contact_items)
        contactItemsList!!.setHasFixedSize(true)
        val layoutManager = LinearLayoutManager(context)
        contactItemsList!!.setLayoutManager(layoutManager)
        contactItemsList!!.setHasFixedSize(true)

        institutionContactAdapter = InstitutionContactAdapter()
        contactItemsList!!.setAdapter(institutionContactAdapter)
        // The adapter is attached first and receives its data here; the non-null assertion
        // requires that onCreate found the argument.
        institutionContactAdapter!!.setInstitution(institution!!)

        val dividerItemDecoration = SimpleDividerItemDecoration(requireContext())
        contactItemsList!!.addItemDecoration(dividerItemDecoration)
        return rootView
    }

    companion object {

        /**
         * The same key is written by makeInstance and read by onCreate, so both must keep using
         * this constant.
         */
        val ARG_INSTITUTION = "institution"

        fun makeInstance(institution: Institution): InstitutionContactFragment {
            val fragment = InstitutionContactFragment()
            val args = Bundle()
            args.putParcelable(ARG_INSTITUTION, Parcels.wrap(institution))
            fragment.arguments = args
            return fragment
        }
    }
}
