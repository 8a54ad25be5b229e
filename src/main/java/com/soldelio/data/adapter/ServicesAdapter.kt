/*
 * Shows a grid of services, each row a Service paired with its ServicePlaces, and passes taps on a
 * row to the click listener given to the adapter. The adapter keeps its own list, filled by
 * addService or setServices, and each change triggers a full refresh. onCreateViewHolder inflates
 * grid_item, builds a ServiceViewHolder and records the parent's context, which onBindViewHolder
 * then hands to bind. bind stores the pair in the holder, sets the name and draws the icon on a
 * layered background. The holder's click handler reads that stored pair, so a row reports clicks
 * only while it holds one.
 */
package com.soldelio.data.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.soldelio.R
import com.soldelio.data.place.ServicePlaces
import com.soldelio.data.web.Service

/**
 * The listener is handed to every view holder this adapter creates.
 */
class ServicesAdapter(private val iListClickListener: ObjectViewHolder.IlistClickListener) : RecyclerView.Adapter<ServicesAdapter.ServiceViewHolder>() {
    private val services: MutableList<Pair<Service, ServicePlaces>> = ArrayList()
    /**
     * Set in onCreateViewHolder and read with !! in onBindViewHolder, which relies on RecyclerView
     * creating a holder before it binds one.
     */
    private var context: Context? = null

    class ServiceViewHolder
        (
            val view: View,
            listener: ObjectViewHolder.IlistClickListener?,
            longClickListener: ObjectViewHolder.IlistLongClickListener?
        ) : RecyclerView.ViewHolder(view) {
        private val defaultColor: Int = Color.parseColor("#FFFFFF") // White

        val text: TextView
        val icon: ImageView
        var service: Service? = null
        var servicePlaces: ServicePlaces? = null
        // Holds a color resource id, not a color value; highlight resolves it through the view's
        // resources.
        var _highlightColor: Int = R.color.notification_color_seen

        init {
            setHighlightColor(R.color.notification_color_seen)
            // Without a listener the row is made non-clickable instead of getting a handler.
            if (listener == null) {
                view.isClickable = false
            } else {
                view.setOnClickListener { v: View ->
                    if (servicePlaces != null) {
                        listener.listClicked(
                            v,
                            Pair(service, servicePlaces),
                            layoutPosition
                        )
                    }
                }
            }

            if (longClickListener != null)
                // The event is consumed only when both listeners exist and the row is bound;
                // returning false leaves the long press unhandled.
                view.setOnLongClickListener { v: View ->
                    if (listener != null && servicePlaces != null) {
                        longClickListener.listLongClicked(
                            v,
                            servicePlaces,
                            layoutPosition
                        )
                        return@setOnLongClickListener true
                    }
                    return@setOnLongClickListener false
                }
            text = view.findViewById(android.R.id.text1)
            icon = view.findViewById(android.R.id.icon)
        }

        // Builds the active item background with the icon placed in its main layer
        private fun getLayerDrawable(icon: Int?, context: Context): Drawable {
            // mutate gives this item its own copy of the drawable state, so swapping a layer below
            // does not change the shared background of other rows; the cast throws if the resource
            // is not a layer list.
            val t: LayerDrawable = ContextCompat.getDrawable(
                context,
                R.drawable.exploration_fragment_item_active
            )!!
                .mutate().let {
                    it as LayerDrawable
                }
            // A null icon falls back to ic_informaciones, drawn at 32 by 32 pixels and tinted
            // white like any other icon.
            if (icon == null) {
                val mainActivity: Drawable = ContextCompat.getDrawable(
                    context, R.drawable.ic_informaciones
                )!!
                    .mutate().also {
                        it.setBounds(0, 0, 32, 32)
                        it.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
                    }
                t.setDrawableByLayerId(R.id.main_drawable, mainActivity)
            } else {
                ContextCompat.getDrawable(
                    context, icon
                )?.mutate()?.let {
                    with(it) {
                        setBounds(0, 0, 32, 32)
                        setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
                    }
                    t.setDrawableByLayerId(R.id.main_drawable, it)
                }
            }
            return t
        }

        fun bind(service: Pair<Service, ServicePlaces>, context: Context) {
            val serviceInstance = service.first
            this.service = service.first
            this.servicePlaces = service.second
            text.text = serviceInstance.name
            // Without an explicit icon, getIconUsingName supplies the resource id, and its result
            // goes through the same null check in getLayerDrawable.
            if (serviceInstance.icon != null)
                icon.setImageDrawable(
                    getLayerDrawable(
                        serviceInstance.icon,
                        context
                    )
                )
            else
                icon.setImageDrawable(
                    getLayerDrawable(
                        serviceInstance.getIconUsingName(context),
                        context
                    )
                )
        }
  // Empties the row and drops the stored pair, which also stops its click handling.
  fun clear() {
            text.text = ""
            view.setBackgroundColor(defaultColor)
            this.service = null
            this.servicePlaces = null
        }

   fun highlight() {
            val colorReference = view.context.resources
            val color = colorReference.getColor(_highlightColor, null)
            view.setBackgroundColor(color)
        }

        private fun setHighlightColor(color: Int) {
            _highlightColor = color
        }
    }

    fun addService(serviceInstance: Pair<Service, ServicePlaces>) {
        services.add(serviceInstance)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return services.size
    }

    /**
     * Copies the given elements into the adapter's own list, so the caller's list object is not
     * kept.
     */
    fun setServices(services: MutableList<Pair<Service, ServicePlaces>>) {
        this.services.clear()
        this.services.addAll(services)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ServiceViewHolder, position: Int) {
        val serviceInstance = services[position]
        holder.bind(serviceInstance, context!!)
    }

    /**
     * No long-click listener is passed, so rows here never react to long presses.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ServiceViewHolder {
        val itemView = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.grid_item, viewGroup, false)

        val vh = ServiceViewHolder(
            itemView,
            this.iListClickListener,
            null
        )

        this.context = viewGroup.context
        return vh
    }
}
