package com.soldelio.data.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.firebase.storage.FirebaseStorage
import com.soldelio.R
import com.soldelio.data.web.Event
import com.soldelio.data.web.Institution
import com.soldelio.lib.glide.GlideApp
import timber.log.Timber
import kotlin.math.roundToInt

class InstitutionsCategoryAdapter(private val iListClickListener: ObjectViewHolder.IlistClickListener?) : RecyclerView.Adapter<InstitutionsCategoryAdapter.InstitutionViewHolder>() {
    /**
     * This is the backing list for getItemCount and onBindViewHolder, and only setInstitutions and
     * clearInstitutions change it.
     */
    private val institutions = ArrayList<Institution>()

    inner class InstitutionViewHolder(
        itemView: View,
        listener: ObjectViewHolder.IlistClickListener?,
        longClickListener: ObjectViewHolder.IlistLongClickListener?
    ) : ObjectViewHolder(itemView, listener, longClickListener) {
        fun bind(institution: Institution) {
            `object` = institution

            text1.text = institution.name
            text2.text = institution.localizedCategory?.toString() ?: ""
            // When the institution has no localized category, the second line is hidden and the
            // row shows only the name.
            text2Container.visibility =
                if (text2.text.isEmpty()) View.GONE
                else View.VISIBLE

            institution.iconPath?.takeIf { it.isNotEmpty() }?.let {
                GlideApp.with(context).apply {
                    when {
                        it.startsWith("http") -> {
                            load(it)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(icon)
                        }

                        it.startsWith("gs://") -> {
                            val ref = FirebaseStorage.getInstance().getReferenceFromUrl(it)
                            load(ref)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(icon)
                        }

                        else -> {
                            setDefaultIcon()
                            Timber.e("Wrong icon path:" + it)
                        }
                    }
                }
            } ?: setDefaultIcon()
        }

        private fun setDefaultIcon() {
            // This cancels any earlier Glide load into the recycled view before setting the
            // default, so a late result cannot overwrite it.
            GlideApp.with(context).clear(icon)
            icon.setImageResource(R.drawable.ic_ubicacion_roja)
            icon.layoutParams.height = context.resources.getDimension(R.dimen.icon_size).roundToInt()
            icon.layoutParams.width = context.resources.getDimension(R.dimen.icon_size).roundToInt()
        }

        fun bind(event: Event) {
            `object` = event
        }
    }

    fun clearInstitutions() {
        institutions.clear()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return institutions.size
    }

    fun setInstitutions(institutions: List<Institution>) {
        // The elements are added to the adapter's own list, so later changes to the caller's list
        // are not seen until setInstitutions is called again.
        this.institutions.clear()
        this.institutions.addAll(institutions)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: InstitutionViewHolder, position: Int) {
        holder.bind(institutions[position])
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): InstitutionViewHolder {
        val resources = viewGroup.context

        // Inflate the custom layout
        val contactView = LayoutInflater.from(resources).inflate(R.layout.list_item_3, viewGroup, false)
        // Return a new holder instance
        val viewHolder = InstitutionViewHolder(contactView, iListClickListener, null)
        // Each new holder starts with the default icon sized to icon_size and has its
        // show_more_icon hidden. No long-click listener is passed.
        viewHolder.icon.setImageResource(R.drawable.ic_ubicacion_roja)
        viewHolder.icon.layoutParams.height = viewGroup.context.resources.getDimension(R.dimen.icon_size).roundToInt()
        viewHolder.icon.layoutParams.width = viewGroup.context.resources.getDimension(R.dimen.icon_size).roundToInt()
        viewHolder.icon.visibility = View.VISIBLE
        viewHolder.container.findViewById<View>(R.id.show_more_icon).visibility = View.GONE
        return viewHolder
    }
}
