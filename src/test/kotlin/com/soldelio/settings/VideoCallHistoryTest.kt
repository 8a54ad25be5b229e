/*
 * Opens the video-calls tab and its history page. It checks the list filled from the stub API
 * server, and the error shown when that server is stopped. The list is awaited through its adapter
 * count and then laid out, so its row views exist before texts reads them.
 */
package com.soldelio.settings

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.soldelio.AppTest
import com.soldelio.R
import com.soldelio.TestKit.fragment
import com.soldelio.TestKit.idle
import com.soldelio.TestKit.texts
import com.soldelio.TestKit.waitFor
import com.soldelio.stubserver.ApiServer
import com.soldelio.ui.VideoCallHistoryFragment
import org.junit.Assert.assertEquals
import org.junit.Test

/** Video calls tab ▸ history: the user's past calls from the server. */
class VideoCallHistoryTest : AppTest() {

    @Test
    fun theHistoryListsPastCallsNewestFirst() {
        val main = Screens.openVideoCalls()
        main.findViewById<View>(R.id.videocall_tab_history).performClick()
        idle()
        val history = fragment<VideoCallHistoryFragment>(main)!!.requireView()
        val list = history.findViewById<RecyclerView>(R.id.video_call_history)
        waitFor("the call history") { list.adapter?.itemCount == 2 }
        // Rows are created only by a layout pass; without it, texts would find none.
        Screens.layout(list)

        // Texts are read row by row, two per call, with the newer call first.
        assertEquals(listOf("2024-04-20 11:05", "05:12", "2024-03-02", "01:35"), texts(list))
        assertEquals(View.VISIBLE, history.findViewById<View>(R.id.video_call_header).visibility)
    }

    @Test
    fun whenTheServerCannotBeReachedTheHistorySaysSo() {
        val main = Screens.openVideoCalls()
        // Stopped before the history page opens, so its request has no server to reach.
        ApiServer.stop()
        main.findViewById<View>(R.id.videocall_tab_history).performClick()
        val history = fragment<VideoCallHistoryFragment>(main)!!.requireView()
        val error = history.findViewById<TextView>(R.id.video_call_error_msg)
        waitFor("the error message") { error.visibility == View.VISIBLE }

        assertEquals(main.getString(R.string.youtube_internal_error), error.text.toString())
        // Once the failure shows, the progress bar is hidden.
        assertEquals(View.GONE, history.findViewById<View>(R.id.video_call_progress_bar).visibility)
    }
}
