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
import java.util.Locale
import kotlin.math.roundToInt

class InstitutionsAdapter(private val iListClickListener: ObjectViewHolder.IlistClickListener?) :
    RecyclerView.Adapter<InstitutionsAdapter.InstitutionViewHolder>() {

    /**
     * Holds every institution last passed to setInstitutions, unfiltered, while institutions holds
     * the filtered and sorted subset that getItemCount and onBindViewHolder read.
     */
    private val rawInstitutions = ArrayList<Institution>()
    private val institutions = ArrayList<Institution>()
    /**
     * These flags are set by setInstitutions and updateCountry and read by getReady, and
     * clearInstitutions does not reset them.
     */
    private var receivedCountry = false
    private var receivedInstitutions = false

    inner class InstitutionViewHolder(
        itemView: View,
        listener: ObjectViewHolder.IlistClickListener?,
        longClickListener: ObjectViewHolder.IlistLongClickListener?
    ) : ObjectViewHolder(itemView, listener, longClickListener) {
        fun bind(institution: Institution) {
            `object` = institution

            text1.text = institution.name
            text2.text = institution.localizedCategory?.toString() ?: ""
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
            // Clearing first cancels any Glide load still pending for this recycled view, so a
            // late result cannot replace the default icon.
            GlideApp.with(context).clear(icon)
            icon.setImageResource(R.drawable.ic_ubicacion_roja)
            icon.layoutParams.height = context.resources.getDimension(R.dimen.icon_size).roundToInt()
            icon.layoutParams.width = context.resources.getDimension(R.dimen.icon_size).roundToInt()
        }

        fun bind(event: Event) {
            `object` = event
        }
    }

    private var countryCode: String? = null
    private var regionCode: String? = null
    private var cityCode: String? = null

    /**
     * The institution's country is upper-cased with Locale.US, but countryCode is compared as
     * given, so codes must be passed upper-case, and a null countryCode matches nothing. Example
     * with country "ES", region "R1" and city "C1": an institution with no region and no city
     * shows anywhere in ES, one with region R1 and no city shows only under R1, and one with R1
     * and C1 needs both to match. Unverified institutions never show.
     */
    private val institutionFilter: (Institution) -> Boolean = {
        val insCountry = it.country.uppercase(Locale.US)

        insCountry == countryCode &&
                (it.region == null && it.city == null
                        || it.region == regionCode && it.city == null
                        || it.region == regionCode && it.city == cityCode) &&
                it.verified
    }

    private fun updateFilteredInstitutions() {
        institutions.clear()
        institutions.addAll(rawInstitutions.filter(institutionFilter))
        // Sort it alphabetically, in case there is more than one
        institutions.takeIf { it.size > 1 }?.sortBy { it.name }
        notifyDataSetChanged()
    }

    fun clearInstitutions() {
        rawInstitutions.clear()
        institutions.clear()
        notifyDataSetChanged()
    }

    fun getReady(): Boolean = receivedCountry && receivedInstitutions

    override fun getItemCount(): Int {
        return institutions.size
    }

    fun setInstitutions(institutions: List<Institution>) {
        // Marked as received even for an empty list, so getReady can turn true with nothing to
        // show.
        receivedInstitutions = true
        this.rawInstitutions.clear()
        this.rawInstitutions.addAll(institutions)
        updateFilteredInstitutions()
    }

    fun updateCity(cityCode: String?) {
        // Skipping an unchanged code avoids a refilter and a full notifyDataSetChanged, and
        // updateCountry and updateRegion use the same guard.
        if (cityCode == this.cityCode) {
            return
        }
        this.cityCode = cityCode
        updateFilteredInstitutions()
    }

    fun updateCountry(countryCode: String?) {
        if (countryCode == this.countryCode) {
            return
        }
        // A countryCode of "lz_default_country" is still stored and filtered on, but it does not
        // make getReady true.
        if (countryCode != "lz_default_country") {
            this.receivedCountry = true
        }
        this.countryCode = countryCode
        updateFilteredInstitutions()
    }

    fun updateRegion(regionCode: String?) {
        if (regionCode == this.regionCode) {
            return
        }
        this.regionCode = regionCode
        updateFilteredInstitutions()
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
        // Each new holder starts with the default icon at icon_size, and the row's show_more_icon
        // is hidden. No long-click listener is passed.
        viewHolder.icon.setImageResource(R.drawable.ic_ubicacion_roja)
        viewHolder.icon.layoutParams.height = viewGroup.context.resources.getDimension(R.dimen.icon_size).roundToInt()
        viewHolder.icon.layoutParams.width = viewGroup.context.resources.getDimension(R.dimen.icon_size).roundToInt()
        viewHolder.icon.visibility = View.VISIBLE
        viewHolder.container.findViewById<View>(R.id.show_more_icon).visibility = View.GONE
        return viewHolder
    }
}
