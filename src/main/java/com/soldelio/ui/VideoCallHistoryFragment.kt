/*
 * Fetches the video call history from the API when the fragment's view is created, and fills a
 * RecyclerView with the calls that lasted at least one second. A progress bar in the layout stays
 * visible until the request answers. hideProgressBar then swaps it for either the list header or
 * an error text. Each callback keeps the inflated view and the list it must fill, so the result is
 * drawn into the view that started the request.
 */
package com.soldelio.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.soldelio.R
import com.soldelio.data.VideoCallHistory
import com.soldelio.lib.LzCountlyAnalytics
import com.soldelio.lib.LzFirebaseApiBuilder
import com.soldelio.lib.MyConnectionCallback
import retrofit2.Call
import retrofit2.Response

class VideoCallHistoryFragment : BaseLzFragment() {

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setTitle(R.string.videocall_history_label)
    setHasOptionsMenu(true)
    setExplorationFeatures(0, false)
  }

  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {

    val mainView = inflater.inflate(R.layout.fragment_videocall_history, container, false)
    // Set the adapter
    val historyView = mainView.findViewById<RecyclerView>(R.id.video_call_history)
    if (historyView != null) {
      // The request starts on every view creation, so recreating the view fetches the list again.
      // If the layout lacks the list, nothing is fetched and the progress bar stays.
      requestVideoCallHistory(mainView, historyView)
    }

    return mainView
  }

  private fun hideProgressBar(view: View, strErrorMsg: String? = null) {
    view.findViewById<View>(R.id.video_call_progress_bar).visibility = View.GONE

    // If error message, show it; otherwise show the header
    if (strErrorMsg?.let {
        val tv = view.findViewById<TextView>(R.id.video_call_error_msg)
        tv.text = strErrorMsg; tv.visibility = View.VISIBLE; true
      } == null) {
      view.findViewById<View>(R.id.video_call_header).visibility = View.VISIBLE
    }
  }

  private fun requestVideoCallHistory(mainView: View, historyView: RecyclerView) {

    // Without an attached context, or with no connections manager, the request is never sent.
    context?.let { ctx ->
      val api = LzFirebaseApiBuilder(ctx).build()
      val connManager = connectionsManager ?: return

      connManager.enqueue(
        api.videoCallHistory(),
        object : MyConnectionCallback<MutableList<VideoCallHistory?>?>() {
          override fun onSuccess(call: Call<MutableList<VideoCallHistory?>?>, response: Response<MutableList<VideoCallHistory?>?>) {
            @Suppress("UNCHECKED_CAST")
            (response.body() as List<VideoCallHistory>?)?.let { videoHistoryList ->
              val videoHistoryFiltered = ArrayList<VideoCallHistory>()
              for (historyItem in videoHistoryList) {
                // Only add entries which lasted at least one second
                if (historyItem.connectionTime >= 1)
                  videoHistoryFiltered.add(historyItem)
              }
              hideProgressBar(mainView)

              with(historyView) {
                layoutManager = LinearLayoutManager(ctx)
                adapter = VideoCallHistoryRecyclerViewAdapter(videoHistoryFiltered)
              }
            }
          }

          override fun onNotSuccess(call: Call<MutableList<VideoCallHistory?>?>) {
            super.onNotSuccess(call)
            // Both failure paths show the same generic message and report to analytics. Here a
            // RuntimeException is built because no throwable is given.
            val generalErrorMsg = getString(R.string.youtube_internal_error)
            hideProgressBar(mainView, generalErrorMsg)
            LzCountlyAnalytics.getInstance().recordThrowable(RuntimeException("Failed to fetch videocall history"))
          }

          override fun onFailure(call: Call<MutableList<VideoCallHistory?>?>, t: Throwable) {
            super.onFailure(call, t)
            LzCountlyAnalytics.getInstance().recordThrowable(t)
            // Currently all failures will show the internal error message
            val generalErrorMsg = getString(R.string.youtube_internal_error)
            hideProgressBar(mainView, generalErrorMsg)
          }
        })
    }
  }
}
