/*
 * Lists institutions by name in a RecyclerView, each row showing the name, the localized category
 * when there is one, and a fixed location icon. addInstitution grows the list one institution at a
 * time and clearInstitutions empties it, and each call is followed by a full refresh.
 */
package com.soldelio.data.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.soldelio.R
import com.soldelio.data.web.Institution

class SocialAdapter(private val iListClickListener: ObjectViewHolder.IlistClickListener?) :
    RecyclerView.Adapter<SocialAdapter.SocialItemViewHolder>() {

    private var socialItems: MutableList<Institution> = mutableListOf()

    fun addInstitution(property: Institution) {
        socialItems.add(property)

        // Sorting after every add keeps rows ordered by name; for example adding B to A, C yields
        // A, B, C, so the new row can land anywhere and only a full refresh fits.
        if (socialItems.size > 1) {
            socialItems.sortBy { it.name }
        }

        notifyDataSetChanged()
    }

    fun clearInstitutions() {
        socialItems = mutableListOf()

        notifyDataSetChanged()
    }

    override fun getItemCount() = socialItems.size

    override fun onBindViewHolder(holder: SocialItemViewHolder, position: Int) =
        holder.bind(socialItems[position])

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): SocialItemViewHolder {
        val itemView = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.list_item_3, viewGroup, false)

        val vh = SocialItemViewHolder(itemView, iListClickListener, null)
        // The icon is the same on every row, so it is set once when the holder is created rather
        // than on each bind.
        vh.icon.setImageResource(R.drawable.ic_ubicacion_roja)
        vh.icon.visibility = View.VISIBLE

        return vh
    }

    inner class SocialItemViewHolder(
        itemView: View, listener: ObjectViewHolder.IlistClickListener?,
        longClickListener: ObjectViewHolder.IlistLongClickListener?
    ) :
        ObjectViewHolder(itemView, listener, longClickListener) {
        fun bind(institution: Institution) {
            `object` = institution
            text1.text = institution.name
            text2.text = institution.localizedCategory?.toString() ?: ""

            // A null category became an empty string above, which hides the second line.
            if (text2.text == "")
                text2Container.visibility = View.GONE
            else
                text2Container.visibility = View.VISIBLE
        }
    }
}
