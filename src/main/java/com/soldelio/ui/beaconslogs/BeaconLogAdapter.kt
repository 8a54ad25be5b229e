/*
 * Binds a list of BeaconLog entries to rows inflated from beacon_log_item, one row per entry,
 * copying each string field into a matching TextView.
 */
package com.soldelio.ui.beaconslogs

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.soldelio.R

class BeaconLogAdapter: RecyclerView.Adapter<BeaconLogAdapter.CustomViewHolder>() {

  /**
   * Assigning this list does not itself notify the RecyclerView, so rows change only after a
   * refresh is requested.
   */
  var data = listOf<BeaconLog>()

  override fun getItemCount(): Int {
    return data.size
  }

  override fun onBindViewHolder(holder: CustomViewHolder, position: Int) {
    val item = data[position]
    holder.beaconView.text = item.id
    holder.distanceView.text = item.distance
    holder.radiusView.text = item.radius
    holder.messageView.text = item.message
    holder.txPowerView.text = item.txPower
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomViewHolder {
    val layoutInflater = LayoutInflater.from(parent.context)
    val view = layoutInflater.inflate(R.layout.beacon_log_item, parent, false)
    return CustomViewHolder(view)
  }

  /**
   * Looks up the five TextViews once per inflated row so binding does not search the view tree;
   * text3 holds txPower and text4 holds radius.
   */
  inner class CustomViewHolder(val itemView: View) : RecyclerView.ViewHolder(itemView)  {
    val beaconView: TextView = itemView.findViewById(R.id.text1)
    val distanceView: TextView = itemView.findViewById(R.id.text2)
    val txPowerView: TextView = itemView.findViewById(R.id.text3)
    val radiusView: TextView = itemView.findViewById(R.id.text4)
    val messageView: TextView = itemView.findViewById(R.id.text5)
  }
}
