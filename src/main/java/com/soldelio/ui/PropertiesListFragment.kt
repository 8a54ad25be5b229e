/*
 * Shows a serializable properties list, handed in through the arguments, by making a
 * PropertiesComponent the fragment's whole view. The component is built in onCreateView and has
 * its fragment and activity set again and its rows filled from the arguments on every start. It is
 * stopped on every stop and dropped with the view. A missing arguments bundle or list makes the
 * fragment pop itself in onCreate.
 */
package com.soldelio.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.DividerItemDecoration
import com.soldelio.data.LzProperty
import com.soldelio.ui.infocomponent.PropertiesComponent

/**
 * The nested properties of a property, under the parent property's label as the title. Clicks
 * work as in any other properties list, since the rows are shown by a PropertiesComponent.
 */
class PropertiesListFragment : BaseLzFragment(), EventRelatedFragment {

    private var propertiesComponent: PropertiesComponent? = null

    /**
     * The id handed on by the component that opened this list, so deeper lists and calls keep it.
     */
    override val eventId: String?
        get() = arguments?.getString(ARG_PLACE_ID)

    /**
     * Null when the argument is absent or not an LzProperty.List, which onCreate treats as nothing
     * to show.
     */
    private val properties: LzProperty.List?
        get() = arguments?.getSerializable(ARG_PROPERTIES) as? LzProperty.List

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        if (args == null || properties == null) {
            popThis()
            return
        }
        setTitle(args.getString(ARG_TITLE) ?: "")
        setExplorationFeatures(BaseLzActivity.EXPLORATION_FEATURE_ALL, false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val context = requireContext()
        val component = PropertiesComponent(context).apply {
            baseFragment = this@PropertiesListFragment
            baseActivity = lzActivity
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
        // The divider lines between rows come from this fragment, not from the component.
        component.propertiesList.addItemDecoration(DividerItemDecoration(context, LinearLayout.VERTICAL))
        propertiesComponent = component
        return component
    }

    override fun onStart() {
        super.onStart()
        val component = propertiesComponent ?: return
        // Reassigned on every start, and the rows are initialized again each time, to pair with
        // the component's onStop called from onStop.
        component.baseFragment = this
        component.baseActivity = lzActivity
        properties?.let { component.initialize(it) }
    }

    override fun onStop() {
        propertiesComponent?.onStop()
        super.onStop()
    }

    override fun onDestroyView() {
        // Dropping the component with its view makes a later onStart return early instead of using
        // rows of a destroyed view.
        propertiesComponent = null
        super.onDestroyView()
    }

    companion object {
        private const val ARG_TITLE = "title"
        private const val ARG_PROPERTIES = "properties"
        private const val ARG_PLACE_ID = "place_id"

        /**
         * key becomes the title, and placeId is passed on as eventId to the screens the rows open.
         */
        fun makeInstance(key: String, value: LzProperty.List, placeId: String?): PropertiesListFragment {
            val fragment = PropertiesListFragment()
            fragment.arguments = Bundle().apply {
                putString(ARG_TITLE, key)
                putSerializable(ARG_PROPERTIES, value)
                putString(ARG_PLACE_ID, placeId)
            }
            return fragment
        }
    }
}
