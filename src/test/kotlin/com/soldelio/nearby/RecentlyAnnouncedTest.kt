/*
 * Sets a GPS fix and waits until the app has spoken at least three place or street announcements.
 * It then opens the recently announced category and checks that the rows name those announcements,
 * newest first. announced() reduces the spoken log to names, and each list row is read only after
 * it is scrolled into view, because the screen holds just a few rows at a time.
 */
package com.soldelio.nearby

import android.widget.TextView
import com.soldelio.AppTest
import com.soldelio.LaunchApp.Starter
import com.soldelio.R
import com.soldelio.TestKit.gpsAt
import com.soldelio.TestKit.idle
import com.soldelio.TestKit.openCategory
import com.soldelio.TestKit.spoken
import com.soldelio.TestKit.waitFor
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication

@Config(qualifiers = "w360dp-h640dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
class RecentlyAnnouncedTest : AppTest() {

    @Test
    fun whatWasJustAnnouncedIsListedNewestFirst() {
        gpsAt(39.4700, -0.3785)
        val main = Starter.launch()
        waitFor("places and the street announced") { announced().size >= 3 }
        val list = openCategory(main, main.getString(R.string.recently_announced))
        // Reversing puts the newest first, and distinct keeps the first occurrence of a repeated
        // name, which is now its latest announcement. A place spoken twice is therefore expected
        // once, at its most recent position.
        val said = announced().reversed().distinct()
        // The screen holds a few rows at a time: each row is read once scrolled into view.
        val titles = (0 until list.adapter!!.itemCount).map { i ->
            list.scrollToPosition(i)
            idle(100)
            list.findViewHolderForAdapterPosition(i)!!.itemView.findViewById<TextView>(R.id.text1).text.toString()
        }
        // A place may be spoken with its category before its name ("Bus stop Estación de autobuses").
        assertTrue("spoken $said, listed $titles", titles.size == said.size && said.zip(titles).all { (s, t) -> s.endsWith(t) })
    }

    /** The places and addresses the app has spoken of so far, in order. */
    private fun announced(): List<String> = spoken().mapNotNull {
        (Regex("(.+?), \\d+ meters .*").matchEntire(it) ?: Regex("You are on (.+)").matchEntire(it))?.groupValues?.get(1)
    }
}
