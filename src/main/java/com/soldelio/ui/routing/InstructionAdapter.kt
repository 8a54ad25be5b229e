/*
 * Binds a fixed list of routing instructions to cards in a RecyclerView, each with the
 * instruction's formatted text and an icon that ManeuverMapper picks from the maneuver name.
 * Strips above and below each card join neighbouring cards into one line. The first card hides its
 * top strip and the last hides its bottom strip, so the line starts and ends at the list edges.
 */
package com.soldelio.ui.routing

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.soldelio.R
import com.soldelio.data.routing.RoutingStep
import com.soldelio.lib.StyleUtils

class InstructionAdapter(
        private val instructions: List<RoutingStep.Instruction>
): RecyclerView.Adapter<InstructionAdapter.ViewHolder>() {

    private val maneuverMapper: ManeuverMapper = ManeuverMapper()

    override fun getItemCount(): Int = instructions.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val context = holder.view.context

        val instruction = instructions[position]
        holder.textView.text = instruction.spanned
        holder.textView.setTextColor(StyleUtils(context).highContrastPositiveColor())

        holder.imageView.setImageResource(maneuverMapper.getResource(instruction.maneuver))

        holder.topStrip.setBackgroundColor(StyleUtils(context).highContrastNegativeColor())
        holder.bottomStrip.setBackgroundColor(StyleUtils(context).highContrastNegativeColor())

        holder.cardView.setBackgroundResource(StyleUtils(context).getCardViewBackgroundHighContrast())
        // Both branches set visibility because holders are recycled; a holder that was once row 0
        // would otherwise keep its top strip hidden at another position.
        if (position == 0)
            holder.topStrip.visibility = View.INVISIBLE
        else
            holder.topStrip.visibility = View.VISIBLE

        // With a single instruction, position 0 is also itemCount - 1, so that card hides both
        // strips.
        if (position == itemCount - 1)
            holder.bottomStrip.visibility = View.INVISIBLE
        else
            holder.bottomStrip.visibility = View.VISIBLE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_routing_instruction, parent, false)
        return ViewHolder(view)
    }

    class ViewHolder(
            val view: View
    ): RecyclerView.ViewHolder(view) {
        var cardView: CardView = view.findViewById(R.id.card_view)
        var textView: TextView = view.findViewById(R.id.instruction)
        var imageView: ImageView = view.findViewById(R.id.instruction_image)
        var topStrip: View = view.findViewById(R.id.top_strip)
        var bottomStrip: View = view.findViewById(R.id.bottom_strip)
    }
}
