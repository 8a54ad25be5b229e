/*
 * Binds a list of LzProperty to rows, choosing at each position between a multimedia player row
 * and a three-line list row. For list rows, labelOf and valueOf choose the label and the click
 * value. toPropertyType classifies the label so that plain text rows neither take clicks nor show
 * the arrow. Player holders are kept in a set so clear() can release them together with the rows.
 */
package com.soldelio.data.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.soldelio.R
import com.soldelio.data.LzProperty
import com.soldelio.data.LzURL
import com.soldelio.data.place.Place
import com.soldelio.data.web.Event
import com.soldelio.lib.SoldelioUtils
import com.soldelio.lib.StyleUtils
import java.text.Normalizer
import java.util.AbstractMap
import java.util.Locale

/**
 * Rows for a list of properties. A property with multimedia gets a player row; every other one a
 * list row whose click hands the listener a Map.Entry of the property's label and the value that
 * says what the click does: a String (text, phone, email), an LzURL, a nested LzProperty.List, the
 * LzProperty itself (child places), an AssistanceConfig or an ArrayList of transport lines.
 */
class PropertiesAdapter(
    private val context: Context,
    properties: List<LzProperty>,
    private val listener: ObjectViewHolder.IlistClickListener?,
    private val event: Event?,
    private val place: Place?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * A mutable copy, so clear() can empty it without touching the caller's list.
     */
    private val properties: MutableList<LzProperty> = properties.toMutableList()

    /**
     * Player rows keep media resources, so they are remembered to be released by clear().
     */
    private val multimediaHolders = mutableSetOf<MultimediaViewHolder>()

    /**
     * The place or event the properties belong to, for the players' analytics.
     */
    private val origin: Pair<String, String>?
        get() = place?.id?.let { Pair("place_id", it) } ?: event?.id?.let { Pair("event", it) }

    class PropertyViewHolder(container: View, listener: ObjectViewHolder.IlistClickListener?) :
        ObjectViewHolder(container, listener)

    override fun getItemCount(): Int = properties.size

    /**
     * Any non-null multimediaID picks the player row.
     */
    override fun getItemViewType(position: Int): Int =
        if (properties[position].multimediaID != null) VIEW_TYPE_MULTIMEDIA else VIEW_TYPE_ITEM

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == VIEW_TYPE_MULTIMEDIA) {
            // Holders are added when created, not when bound, so each player holder is released
            // once however often it is rebound.
            MultimediaViewHolder(inflater.inflate(R.layout.properties_multimedia_item, parent, false))
                .also { multimediaHolders.add(it) }
        } else {
            PropertyViewHolder(inflater.inflate(R.layout.list_item_3, parent, false), listener)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val property = properties[position]
        when (holder) {
            is MultimediaViewHolder -> bindMultimedia(holder, property)
            is PropertyViewHolder -> bindItem(holder, property)
        }
    }

    private fun bindMultimedia(holder: MultimediaViewHolder, property: LzProperty) {
        // A holder keeps its players while it shows the same property.
        if (holder.`object` === property) return
        holder.`object` = property
        // Each player shows itself only if the multimedia turns out to be of its kind.
        holder.audioPlayer.visibility = View.GONE
        holder.videoPlayer.visibility = View.GONE
        holder.audioPlayer.initialize(property, origin)
        holder.videoPlayer.initialize(property, origin)
    }

    private fun bindItem(holder: PropertyViewHolder, property: LzProperty) {
        holder.clear()
        val label = labelOf(property)
        val value = valueOf(property)
        // The label and the click value travel together as the holder's object, which the listener
        // receives on click.
        holder.`object` = AbstractMap.SimpleImmutableEntry<String, Any?>(label, value)

        holder.text1.text = label
        val text = property.text?.toString() ?: ""
        holder.text2.text = text
        // A blank text hides the second line entirely instead of showing it empty.
        holder.text2Container.visibility = if (text.isBlank()) View.GONE else View.VISIBLE
        holder.text3.visibility = View.GONE

        // A null result, which includes a property with no icon, hides the icon view.
        val iconRes = property.icon?.let { SoldelioUtils(context).getIconUsingName(it) }
        if (iconRes != null) {
            holder.icon.setImageResource(iconRes)
            holder.icon.setColorFilter(StyleUtils(context).highContrastGrayOrYellow())
            holder.icon.visibility = View.VISIBLE
        } else {
            holder.icon.visibility = View.GONE
        }

        // Only rows that lead somewhere show the arrow and take clicks.
        val actionable = value !is String || toPropertyType(label) != PropertyType.TEXT
        // The arrow marks values that open something else. A String value under a phone, email or
        // other non-TEXT label is clickable but has no arrow. A String under a label such as
        // "Horario" is TEXT and takes no clicks.
        holder.container.findViewById<View>(R.id.show_more_icon)?.visibility =
            if (actionable && value !is String) View.VISIBLE else View.GONE
        // When there is no listener, no row takes clicks.
        holder.container.isClickable = actionable && listener != null
        // Screen readers get the label, followed by the text when there is one.
        holder.container.contentDescription = if (text.isBlank()) label else "$label, $text"
    }

    /**
     * Drops the rows and releases the players.
     */
    fun clear() {
        // The players are released first and then forgotten, so rows created later start a fresh
        // set.
        multimediaHolders.forEach { it.clear() }
        multimediaHolders.clear()
        properties.clear()
        notifyDataSetChanged()
    }

    companion object {
        /**
         * View type ids returned by getItemViewType and checked in onCreateViewHolder.
         */
        private const val VIEW_TYPE_ITEM = 0
        private const val VIEW_TYPE_MULTIMEDIA = 1

        /**
         * What a property row does when clicked. The id is the value of LzProperty.type for it.
         */
        enum class PropertyType(val id: String, val keywords: List<String>) {
            PHONE("phone", listOf("phone", "telefono", "telefone", "fono", "celular", "movil")),
            EMAIL("email", listOf("email", "e-mail", "mail", "correo")),
            URL("url", listOf("url", "web", "sitio", "site", "pagina", "link", "enlace")),
            VIDEO_CALL("videoCall", listOf("videocall", "video call", "videollamada", "videochamada", "asistencia remota", "remote assistance")),
            TRANSPORT_LINE("transportLine", listOf("transport", "line", "linea", "recorrido", "paradero", "bus")),
            TEXT("text", emptyList())
        }

        /**
         * NFD splits each accented letter into its base letter and a combining mark, and \p{M}+
         * drops the marks, so "Teléfono " becomes "telefono".
         */
        private fun normalize(text: String): String =
            Normalizer.normalize(text, Normalizer.Form.NFD)
                .replace(Regex("\\p{M}+"), "")
                .lowercase(Locale.ROOT)
                .trim()

        /**
         * Tells the kind of a property from its key: either a type id ("phone", "transportLine"),
         * or a label naming it in any language, compared without case or accents, so
         * "Teléfono" is a PHONE and "Líneas" a TRANSPORT_LINE. Anything else is TEXT.
         */
        fun toPropertyType(key: String): PropertyType {
            val normalized = normalize(key)
            // An exact match on a type id wins before any keyword is tried.
            PropertyType.values().firstOrNull { normalize(it.id) == normalized }?.let { return it }
            // Keywords match as substrings, tried in declaration order, and the first type with a
            // hit wins. "Sitio web y correo" contains both "web" and "correo" and is EMAIL,
            // because EMAIL is declared before URL.
            return PropertyType.values().firstOrNull { type ->
                type.keywords.any { normalized.contains(it) }
            } ?: PropertyType.TEXT
        }

        /**
         * The label a property is shown and handled by; a property without a key falls back to its
         * type.
         */
        fun labelOf(property: LzProperty): String =
            property.key?.toString()?.takeIf { it.isNotBlank() } ?: property.type ?: ""

        /**
         * The value handed to the click listener: what the property leads to.
         */
        fun valueOf(property: LzProperty): Any? {
            val url = property.url?.toString()
            // The checks run in this order and the first hit wins. A property with both a URL and
            // child places yields the LzURL. One with none of these yields its text, or "" when it
            // has none.
            return when {
                property.assistanceConfig != null -> property.assistanceConfig
                property.childProperties.isNotEmpty() -> property.childProperties
                // The lines are copied into a fresh ArrayList.
                property.lines.isNotEmpty() -> ArrayList(property.lines)
                // A missing openInBrowser counts as false.
                !url.isNullOrBlank() -> LzURL(url, property.openInBrowser ?: false)
                property.childPlaces.isNotEmpty() -> property
                else -> property.text?.toString() ?: ""
            }
        }
    }
}
