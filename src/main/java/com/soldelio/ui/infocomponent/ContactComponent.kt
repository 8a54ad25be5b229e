/*
 * Shows an institution's contact entries in a RecyclerView inside this layout. initialize builds
 * an InstitutionContactAdapter, a non-scrolling linear layout manager and a divider, then hands
 * the institution to the adapter. clear detaches the adapter and the layout manager so that the
 * next initialize can rebuild the list.
 */
package com.soldelio.ui.infocomponent

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.soldelio.R
import com.soldelio.data.adapter.InstitutionContactAdapter
import com.soldelio.data.web.Institution
import com.soldelio.ui.BaseLzFragment
import com.soldelio.ui.SimpleDividerItemDecoration

class ContactComponent : RelativeLayout, InstitutionInfoComponent {
    constructor(context: Context, attrs: AttributeSet): super(context, attrs)

    override var baseFragment: BaseLzFragment? = null
    override var isProperty: Boolean = false
    private val view = LayoutInflater.from(context).inflate(R.layout.properties_item, this, true)
    private val contactItemsList: RecyclerView
        get() = view.findViewById(R.id.properties_list)

    override fun clear() {
        contactItemsList.adapter = null
        contactItemsList.layoutManager = null
    }

    override fun initialize(institution: Institution) {
        // isProperty is read when this runs, so it must be set before initialize.
        val adapter = InstitutionContactAdapter(isProperty)

        val totalContext = context
        // canScrollVertically returns false, so the list never scrolls by itself.
        contactItemsList.layoutManager = object : LinearLayoutManager(totalContext) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        contactItemsList.adapter = adapter
        // clear leaves decorations in place, so this check keeps repeated initialize calls from
        // adding more dividers.
        if (contactItemsList.itemDecorationCount == 0) {
            contactItemsList.addItemDecoration(SimpleDividerItemDecoration(totalContext))
        }

        adapter.setInstitution(institution)
    }
}
