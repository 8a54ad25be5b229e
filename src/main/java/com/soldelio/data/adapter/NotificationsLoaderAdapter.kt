/*
 * Shows notifications and news items in one RecyclerView list, newest first. setNotificationList
 * and setNewsList each replace their own source and rebuild mergeList from both, so the two can
 * arrive in any order. Count, ids, lookup and binding read mergeList only. Each row gets a title
 * with a seen or not-seen spoken label, a last-update line, an optional Glide-loaded image and a
 * show-more arrow, and every holder gets the click and long-click listeners.
 */
package com.soldelio.data.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.soldelio.R
import com.soldelio.data.News
import com.soldelio.data.Notification
import com.soldelio.lib.StyleUtils
import com.soldelio.lib.glide.GlideApp

class NotificationsLoaderAdapter(private var notificationList: List<Notification>,
                                 private val listener: ObjectViewHolder.IlistClickListener,
                                 private val longClickListener: ObjectViewHolder.IlistLongClickListener) :
    RecyclerView.Adapter<ObjectViewHolder>() {
    /**
     * mergeList starts empty, so getItemCount stays 0 until one of the setters runs, even though
     * notificationList came with the constructor.
     */
    private var newsList: List<News> = emptyList()
    private var mergeList: List<Notification> = emptyList()

    init {
        setHasStableIds(true)
    }

    /**
     * Linear search by id over the merged list; returns null when no item matches.
     */
    fun getItemById(id: String): Notification? {
        return mergeList.find { id == it.id }
    }

    override fun getItemCount(): Int {
        return mergeList.size
    }

    /**
     * getOrNull turns an out-of-range position into NO_ID instead of throwing.
     */
    override fun getItemId(position: Int): Long {
        return mergeList.getOrNull(position)?.let {
            it.id.hashCode().toLong()
        } ?: RecyclerView.NO_ID
    }

    fun setNewsList(list: List<News>) {
        this.newsList = list
        synchronized(mergeList) {
            // Sorting by the negated receivedTime puts the newest first: times 5, 9 and 2 come out
            // as 9, 5, 2.
            mergeList = (notificationList + this.newsList).sortedBy { -it.receivedTime }
        }
        notifyDataSetChanged()
    }

    fun setNotificationList(notificationList: List<Notification>) {
        this.notificationList = notificationList
        synchronized(mergeList) {
            mergeList = (notificationList + this.newsList).sortedBy { -it.receivedTime }
        }
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(customViewHolder: ObjectViewHolder, position: Int) {
        // A position past the end leaves the holder untouched.
        val item = mergeList.getOrNull(position) ?: return
        customViewHolder.clear()
        /* config the text elements */
        val context = customViewHolder.container.context
        customViewHolder.text1.text = item.title
        // The spoken label is the seen or not-seen string, then a period, then the title.
        customViewHolder.text1.contentDescription = context.getString(
            if (item.isSeen) R.string.notification_seen else R.string.notification_not_seen
        ) + "." + item.title
        customViewHolder.`object` = item
        val lastUpdate = String.format(
            context.getString(R.string.last_update),
            item.getPrettyTime()
        )
        customViewHolder.text2.text = lastUpdate
        // Hides the whole second-line container when the formatted text is empty.
        if (customViewHolder.text2.text == "") {
            customViewHolder.text2Container.visibility = View.GONE
        } else {
            customViewHolder.text2Container.visibility = View.VISIBLE
        }
        // For unseen items the holder's defaultColor becomes transparent, and clear() applies that
        // value on later binds of this same holder.
        if (!item.isSeen) {
            customViewHolder.defaultColor = ContextCompat.getColor(context, R.color.transparent)
            customViewHolder.setBackgroundColor(R.color.transparent)
        }
        val imageURL = item.imageURL
        // A missing or blank URL hides the icon instead of loading anything.
        if (imageURL != null && !imageURL.isBlank()) {
            GlideApp.with(context).load(item.imageURL).into(
                customViewHolder.icon
            )
            customViewHolder.icon.visibility = View.VISIBLE
        } else {
            customViewHolder.icon.visibility = View.GONE
        }

        // text3 is not used here; the show-more arrow, tinted by StyleUtils and given a spoken
        // label, is shown instead.
        val v = customViewHolder.container
        v.findViewById<View>(R.id.text3).visibility = View.GONE
        val showMoreIcon = v.findViewById<ImageView>(R.id.show_more_icon)
        showMoreIcon.setImageResource(R.drawable.angle_right)
        showMoreIcon.visibility = View.VISIBLE
        showMoreIcon.setColorFilter(StyleUtils(context).highContrastGrayOrYellow())
        showMoreIcon.contentDescription = context.getString(R.string.list_item_show_more)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ObjectViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.list_item_3, viewGroup, false)
        return ObjectViewHolder(view, listener, longClickListener)
    }
}
