/*
 * Declares an adapter implementing Android's SpinnerAdapter interface, which a Spinner calls for
 * its item count, item lookup, stable ids, row views and data-change observers.
 */
package com.soldelio.data.adapter

import android.database.DataSetObserver
import android.view.View
import android.view.ViewGroup
import android.widget.SpinnerAdapter

class IndoorMapsAdapter: SpinnerAdapter {
    /**
     * Under the SpinnerAdapter contract, the Spinner asks this method for rows of the open
     * drop-down and getView for the closed selection.
     */
    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup?): View {
        TODO("not implemented")
    }

    override fun registerDataSetObserver(observer: DataSetObserver?) {
        TODO("not implemented")
    }

    override fun unregisterDataSetObserver(observer: DataSetObserver?) {
        TODO("not implemented")
    }

    override fun getCount(): Int {
        TODO("not implemented")
    }

    override fun getItem(position: Int): Any {
        TODO("not implemented")
    }

    override fun getItemId(position: Int): Long {
        TODO("not implemented")
    }

    override fun hasStableIds(): Boolean {
        TODO("not implemented")
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        TODO("not implemented")
    }

    /**
     * Together with getViewTypeCount, this lets the Spinner reuse a convertView only for rows of
     * the same type.
     */
    override fun getItemViewType(position: Int): Int {
        TODO("not implemented")
    }

    override fun getViewTypeCount(): Int {
        TODO("not implemented")
    }

    override fun isEmpty(): Boolean {
        TODO("not implemented")
    }

}
