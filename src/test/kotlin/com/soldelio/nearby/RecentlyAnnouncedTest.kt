package com.soldelio.nearby

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.soldelio.LaunchApp.Starter
import com.soldelio.R
import com.soldelio.ui.RecentPlacesFragment
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
class RecentlyAnnouncedTest {

    @Before
    fun start() = Nearby.start()

    @After
    fun stop() = Nearby.stop()

    @Test
    fun whatWasJustAnnouncedIsListedNewestFirst() {
        Nearby.gpsAt(39.4700, -0.3785)
        val main = Starter.launch()
        Nearby.waitFor("places and the street announced") { announced().size >= 3 }
        Nearby.categoryRow(main, main.getString(R.string.recently_announced)).performClick()

        val list = Nearby.waitFor("the recently announced places") {
            (Nearby.top(main) as? RecentPlacesFragment)?.view?.findViewById<RecyclerView>(R.id.places_recycler_view)
                ?.takeIf { it.visibility == View.VISIBLE && it.childCount > 0 }
        }
        val said = announced().reversed().distinct()
        // The screen holds a few rows at a time: each row is read once scrolled into view.
        val titles = (0 until list.adapter!!.itemCount).map { i ->
            list.scrollToPosition(i)
            Nearby.idle(100)
            list.findViewHolderForAdapterPosition(i)!!.itemView.findViewById<TextView>(R.id.text1).text.toString()
        }
        // A place may be spoken with its category before its name ("Bus stop Estación de autobuses").
        assertTrue("spoken $said, listed $titles", titles.size == said.size && said.zip(titles).all { (s, t) -> s.endsWith(t) })
    }

    /** The places and addresses the app has spoken of so far, in order. */
    private fun announced(): List<String> = Nearby.spoken().mapNotNull {
        (Regex("(.+?), \\d+ meters .*").matchEntire(it) ?: Regex("You are on (.+)").matchEntire(it))?.groupValues?.get(1)
    }
}
