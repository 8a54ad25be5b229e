/*
 * Shows a week of opening hours as a two-column list, read from a Parcels-wrapped OpeningHours in
 * the fragment arguments. makeInstance packs the hours and an optional event id into those
 * arguments. onCreateView unwraps the hours, turns them into a list of string pairs and hands them
 * to a RecyclerView adapter, whose holders write each pair into two text views. The event id is
 * exposed through the EventRelatedFragment property and reads as null when it was not supplied.
 */
package com.soldelio.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.soldelio.R
import com.soldelio.data.adapter.ObjectViewHolder
import com.soldelio.data.web.OpeningHours
import org.parceler.Parcels

/**
 * A simple [Fragment] subclass.
 */
class OpeningHoursFragment : BaseLzFragment(), EventRelatedFragment {
    companion object {
        val ARG_OPENING_HOURS = "opening hours"
        val ARG_EVENT_ID = "event_id"
        private fun makeArguments(hours: OpeningHours): Bundle {
            val args = Bundle()
            // Parcels.wrap turns OpeningHours into a Parcelable so that it can be stored in the
            // Bundle and survive fragment recreation.
            args.putParcelable(ARG_OPENING_HOURS, Parcels.wrap(hours))
            return args
        }

        fun makeInstance(hours: OpeningHours, eventId: String?): OpeningHoursFragment {
            val args = makeArguments(hours)
            // A null event id leaves the key out entirely, which the eventId getter then reports
            // as null.
            if (eventId != null)
                args.putString(ARG_EVENT_ID, eventId)

            val fragment = OpeningHoursFragment()
            fragment.arguments = args
            return fragment
        }
    }


    class OpeningHoursHolder(view: View,
                             listener: ObjectViewHolder.IlistClickListener?,
                             longClickListener: ObjectViewHolder.IlistLongClickListener?
    ) : ObjectViewHolder(view, listener, longClickListener) {
        /**
         * The first value of the pair goes to text1 and the second to text2, so one day's pair
         * fills one row.
         */
        fun bind(day: Pair<String, String>) {
            clear()
            text1.text = day.first
            text2.text = day.second
        }
    }


    class OpeningHoursAdapter(val days : List<Pair<String, String>>) : RecyclerView.Adapter<OpeningHoursHolder>() {
        override fun getItemCount(): Int {
            return days.size
        }

        override fun onBindViewHolder(viewHolder: OpeningHoursHolder, i: Int) {
            // The pair is stored as the holder's object before binding, so the row carries its
            // data for ObjectViewHolder.
            viewHolder.`object` = days[i]
            viewHolder.bind(days[i])
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): OpeningHoursHolder {
            val view: View = LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.list_item_3, viewGroup, false)
            // No click or long-click listeners are passed, so the rows are display only.
            return OpeningHoursHolder(view, null, null)
        }
    }


    private var openingHoursAdapter : OpeningHoursAdapter? = null


    /**
     * Checking containsKey first gives null for fragments created without an event id.
     */
    override val eventId: String?
        get() = if (arguments?.containsKey(ARG_EVENT_ID) == true) arguments?.getString(ARG_EVENT_ID) else null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.opening_hours_week)
        setExplorationFeatures(0xffff, false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val root = inflater.inflate(R.layout.fragment_simple_list, container, false)
        val listRecyclerView = root.findViewById<RecyclerView>(R.id.list_items).apply {
            // Without the hours argument, no adapter is set, the list stays empty and the progress
            // bar is not hidden.
            if (arguments?.containsKey(ARG_OPENING_HOURS) == true) {
                // The unwrapped hours are converted by toList into the pairs the adapter expects.
                val openingHours = Parcels.unwrap<OpeningHours>(arguments!!.getParcelable(ARG_OPENING_HOURS)) as OpeningHours
                val layoutManager = LinearLayoutManager(this@OpeningHoursFragment.context)
                setLayoutManager(layoutManager)
                openingHoursAdapter = OpeningHoursAdapter(openingHours.toList())
                setAdapter(openingHoursAdapter)
                // The progress bar is hidden only once the adapter has its data.
                root.findViewById<View>(R.id.progress_bar).visibility = View.GONE

                val dividerItemDecoration = SimpleDividerItemDecoration(requireContext())
                addItemDecoration(dividerItemDecoration)
            }
        }
        return root
    }
}
