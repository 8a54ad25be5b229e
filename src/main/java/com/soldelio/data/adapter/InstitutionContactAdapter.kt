/*
 * Shows an institution's contact details as tappable rows in a RecyclerView. setInstitution
 * rebuilds the rows from the institution's non-blank fields and redraws; each bind hands one
 * contact item to its holder, which fills icon, title and text and wires the tap. A tap opens the
 * item's intent when some activity can handle it, and for properties first logs the action with
 * the institution id.
 */
package com.soldelio.data.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.soldelio.R
import com.soldelio.data.web.Institution
import com.soldelio.lib.FirebaseLoggingHelper
import com.soldelio.ui.infocomponent.ContactItem
import com.soldelio.ui.infocomponent.EmailContactItem
import com.soldelio.ui.infocomponent.FacebookContactItem
import com.soldelio.ui.infocomponent.PhoneContactItem
import com.soldelio.ui.infocomponent.TwitterContactItem
import com.soldelio.ui.infocomponent.WebPageContactItem

import kotlin.math.roundToInt

class InstitutionContactAdapter(var isProperty: Boolean = false) : RecyclerView.Adapter<InstitutionContactAdapter.InstitutionContactViewHolder>() {
    private var institution: Institution? = null
    private var contactItems: MutableList<ContactItem> = mutableListOf()

    /**
     * Rows wrap their content and the second line may run over several lines instead of being cut
     * with an ellipsis; the show-more icon is hidden.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InstitutionContactViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_3, parent, false)
        val layoutParams = view.layoutParams
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        view.layoutParams = layoutParams

        view.findViewById<TextView>(R.id.text2).let {
            it.ellipsize = null
            it.setSingleLine(false)
        }
        view.findViewById<View>(R.id.show_more_icon).visibility = View.GONE
        return InstitutionContactViewHolder(view)
    }

    inner class InstitutionContactViewHolder(view: View) : ObjectViewHolder(view, null, null) {
        private var ivIcon: ImageView = view.findViewById<View>(android.R.id.icon) as ImageView

        /**
         * Stores the item as the holder's object, then tints the icon and sizes it to the
         * icon_size dimension, rounded to whole pixels.
         */
        fun bind(contactItem: ContactItem) {
            `object` = contactItem
            ivIcon.visibility = View.VISIBLE
            ivIcon.setColorFilter(ContextCompat.getColor(context, R.color.lz_red))
            with(contactItem) {
                text1.setText(title)
                text2.text = info
                ivIcon.setImageResource(drawable)
                ivIcon.layoutParams.height = context.resources.getDimension(R.dimen.icon_size).roundToInt()
                ivIcon.layoutParams.width = context.resources.getDimension(R.dimen.icon_size).roundToInt()
            }
            container.setOnClickListener {
                with(contactItem) {
                    // An item without an intent does nothing on tap. institution is set here,
                    // since rows exist only after setInstitution, and the resolve check keeps
                    // startActivity from being called when no activity can take the intent.
                    intent?.let { intent -> with(it.context) {
                        if (isProperty) { FirebaseLoggingHelper(this).logPropertyClick(actionStr, "institution_id" to institution!!.id) }
                        if (intent.resolveActivity(packageManager) != null) { startActivity(intent) }
                    }}
                }
            }
        }
    }

    fun setInstitution(institution: Institution) {
        this.institution = institution
        // Clearing first makes a second call replace the rows rather than append. Rows keep a
        // fixed order of phone, email, web, Twitter and Facebook, and null or blank values are
        // skipped, so an institution with only a phone and a Twitter account gives two rows in
        // that order.
        contactItems.clear()

        institution.phone?.takeIf { !it.isBlank() }?.let {
            contactItems.add(PhoneContactItem(it))
        }
        institution.email?.takeIf { !it.isBlank() }?.let {
            contactItems.add(EmailContactItem(it))
        }
        institution.webUrl?.takeIf { !it.isBlank() }?.let {
            contactItems.add(WebPageContactItem(it))
        }
        institution.twitterAccount?.takeIf { !it.isBlank() }?.let {
            contactItems.add(TwitterContactItem(it))
        }
        institution.facebookAccount?.takeIf { !it.isBlank() }?.let {
            contactItems.add(FacebookContactItem(it))
        }
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: InstitutionContactViewHolder, position: Int) {
        holder.bind(contactItems[position])
    }

    override fun getItemCount(): Int {
        return contactItems.size
    }
}
