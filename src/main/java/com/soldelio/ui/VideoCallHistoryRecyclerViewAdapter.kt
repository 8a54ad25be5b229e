/*
 * Binds each video call history entry to a row that shows its raw date string and its length as
 * clock time, and gives screen readers spoken versions of both. The date is parsed from the row
 * string only to build a long, locale-formatted content description. If it cannot be parsed, the
 * raw text is the only date left.
 */
package com.soldelio.ui

import android.text.format.DateFormat
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.soldelio.R
import com.soldelio.data.VideoCallHistory
import com.soldelio.lib.SoldelioApp
import org.joda.time.Duration
import net.time4j.PrettyTime
import net.time4j.format.TextWidth
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * [RecyclerView.Adapter] that can display a [VideoCallHistory].
 *
 */
class VideoCallHistoryRecyclerViewAdapter(private val videoHistory: List<VideoCallHistory>) :
  RecyclerView.Adapter<VideoCallHistoryRecyclerViewAdapter.ViewHolder>() {

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
    val view = LayoutInflater.from(parent.context)
      .inflate(R.layout.recycler_video_history, parent, false)
    return ViewHolder(view)
  }

  override fun onBindViewHolder(holder: ViewHolder, position: Int) {
    val dateStr = videoHistory[position].dateConnection
    holder.dateCall.text = dateStr

    // Create dates cd using format according to user's prefs

    // Fall back to a date-only pattern when the time part is missing
    val connDate: Date? = try {
      SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(dateStr)
    } catch (e: ParseException) {
      // If the date-only pattern also fails, the row has no content description and the raw text is read.
      try {
        SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(dateStr)
      } catch (e2: ParseException) {
        null
      }
    }

    // Reset first because holders are reused; a row whose date fails to parse would otherwise keep
    // the previous row's description.
    holder.dateCall.contentDescription = null
    connDate?.let {
      val dateFormat = DateFormat.getLongDateFormat(SoldelioApp.appContext)
      holder.dateCall.contentDescription = dateFormat.format(it)
    }

    // toComponents splits the seconds into whole minutes and the remaining seconds, then
    // recombines them: connectionTime 125 gives 2 minutes and 5 seconds, a Joda duration of 125
    // seconds.
    val duration = videoHistory[position].connectionTime.toDuration(DurationUnit.SECONDS).toComponents { minutes, seconds, _ ->
      Duration.standardSeconds(minutes * 60 + seconds)
    }
    // The 125 seconds are normalized into 2 minutes 5 seconds and printed in wide words for the
    // default locale.
    val durationCd = PrettyTime.of(Locale.getDefault()).print(net.time4j.Duration.ofClockUnits(0, 0, duration.standardSeconds.toInt()).with(net.time4j.Duration.STD_CLOCK_PERIOD), TextWidth.WIDE)
    // formatElapsedTime shows 125 seconds as 02:05 and adds an hour field from 3600 seconds up.
    val durationStr = DateUtils.formatElapsedTime(duration.standardSeconds)
    holder.durationCall.text = durationStr
    holder.durationCall.contentDescription = durationCd
    holder.mView.contentDescription = ""
  }

  override fun getItemCount(): Int = videoHistory.size

  inner class ViewHolder(val mView: View) : RecyclerView.ViewHolder(mView) {
    val durationCall: TextView = mView.findViewById(R.id.video_history_duration)
    val dateCall: TextView = mView.findViewById(R.id.video_history_date)
  }
}
