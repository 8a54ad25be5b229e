/*
 * Shows a route's instructions as a scrolling list. makeInstance packs the instructions into the
 * fragment arguments as a Parceler-wrapped ArrayList. onCreate unwraps them, and onCreateView
 * passes the list to an InstructionAdapter on a high-contrast background. When the arguments lack
 * the key, the list stays empty.
 */
package com.soldelio.ui.routing

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.soldelio.R
import com.soldelio.data.routing.RoutingStep
import com.soldelio.lib.StyleUtils
import com.soldelio.ui.BaseLzActivity
import com.soldelio.ui.BaseLzFragment
import io.reactivex.rxjava3.disposables.Disposable
import org.parceler.Parcels

class InstructionsFragment: BaseLzFragment() {

    private var instructions: List<RoutingStep.Instruction> = emptyList()

    val disposables: MutableList<Disposable> = ArrayList()

    companion object {

        val INSTRUCTIONS: String = "instructions"

        fun makeArguments(
                instructions: List<RoutingStep.Instruction>
        ): Bundle {
            return Bundle().apply {
                // Copies into a new ArrayList before wrapping, so later changes to the caller's
                // list do not reach the bundle.
                putParcelable(INSTRUCTIONS, Parcels.wrap(ArrayList(instructions)))
            }
        }

        fun makeInstance(
                instructions: List<RoutingStep.Instruction>
        ): InstructionsFragment {

            val bundle = makeArguments(instructions)

            return InstructionsFragment().apply {
                arguments = bundle
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setExplorationFeatures(BaseLzActivity.EXPLORATION_FEATURE_ALL, false)

        arguments?.let { bundle ->
            if (bundle.containsKey(INSTRUCTIONS)) {
                val parcelable = bundle.getParcelable<Parcelable>(INSTRUCTIONS)
                // This read happens in onCreate, before onCreateView builds the adapter, so the
                // adapter receives the unwrapped list rather than the empty default.
                instructions = Parcels.unwrap(parcelable) as List<RoutingStep.Instruction>
            }
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_routing_instructions, container, false)
        // The background is tinted only while the fragment has a context.
        context?.let { view.setBackgroundColor(StyleUtils(it).highContrastNegativeColor()) }
        val manager = LinearLayoutManager(context)
        view.findViewById<RecyclerView>(R.id.list).apply {
            layoutManager = manager
            // The adapter keeps the list as read in onCreate; nothing in this fragment changes it
            // afterwards or notifies the adapter.
            adapter = InstructionAdapter(instructions)
        }
        return view
    }
}
