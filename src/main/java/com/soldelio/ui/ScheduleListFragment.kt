/*
 * Shows one day's schedule blocks, taken from the arguments, in a divided RecyclerView list
 * through ScheduleActivityAdapter. A tap on a block whose place is known opens PlaceInfoFragment
 * for that place, along with the event id when there is one.
 */
package com.soldelio.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.soldelio.R
import com.soldelio.data.adapter.ObjectViewHolder
import com.soldelio.data.adapter.ScheduleActivityAdapter
import com.soldelio.data.web.ScheduleBlock

/**
 * The blocks of one day of a schedule, with their times in the schedule's time zone. A block held
 * at a known place opens that place.
 */
class ScheduleListFragment : BaseLzFragment(), ObjectViewHolder.IlistClickListener {

    /**
     * Entries that are not ScheduleBlock are dropped, and a missing list gives an empty page; it
     * is read anew on each access.
     */
    private val blocks: List<ScheduleBlock>
        get() = (arguments?.getSerializable(ARG_BLOCKS) as? List<*>)
            ?.filterIsInstance<ScheduleBlock>() ?: emptyList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_schedule_list, container, false)
        val context = requireContext()
        view.findViewById<RecyclerView>(android.R.id.list).apply {
            layoutManager = LinearLayoutManager(context)
            addItemDecoration(DividerItemDecoration(context, LinearLayout.VERTICAL))
            // The adapter gets its own mutable list, and a missing time zone falls back to the
            // device's.
            adapter = ScheduleActivityAdapter(
                context,
                blocks.toMutableList(),
                this@ScheduleListFragment,
                arguments?.getString(ARG_TIME_ZONE) ?: java.util.TimeZone.getDefault().id
            )
        }
        return view
    }

    /**
     * The blocks' places are looked up by the day screen after this page was made, so the page is
     * redrawn whenever it comes back.
     */
    override fun onResume() {
        super.onResume()
        view?.findViewById<RecyclerView>(android.R.id.list)?.adapter?.notifyDataSetChanged()
    }

    override fun listClicked(view: View, item: Any?, position: Int) {
        // Blocks whose cachedPlace is still null do nothing when tapped.
        val place = (item as? ScheduleBlock)?.cachedPlace ?: return
        openNewContentFragment(PlaceInfoFragment.makeInstance(place, arguments?.getString(ARG_EVENT_ID)))
    }

    companion object {
        private const val ARG_BLOCKS = "blocks"
        private const val ARG_TIME_ZONE = "time_zone"
        private const val ARG_EVENT_ID = "event_id"

        fun makeInstance(list: List<ScheduleBlock>, timeZone: String, eventId: String?): ScheduleListFragment {
            val fragment = ScheduleListFragment()
            fragment.arguments = Bundle().apply {
                // Copied into an ArrayList because putSerializable needs a Serializable, and a
                // plain List type does not promise that.
                putSerializable(ARG_BLOCKS, ArrayList(list))
                putString(ARG_TIME_ZONE, timeZone)
                // The event id may be null, for a place's schedule.
                putString(ARG_EVENT_ID, eventId)
            }
            return fragment
        }
    }
}
