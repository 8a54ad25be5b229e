/*
 * Inflates every layout file under src/main/res/layout, first with the light theme and then with
 * the dark one. Each failure is collected as the layout's name and the exception's cause instead
 * of stopping at the first one, so a single run reports every layout that breaks under either
 * theme.
 */
package com.soldelio.ui

import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.soldelio.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LayoutsTest {

    @Test
    fun everyLayoutInflatesUnderTheLightAndTheDarkTheme() {
        val failures = mutableListOf<String>()
        for (theme in listOf(R.style.AppTheme, R.style.DarkMode)) {
            val activity = Robolectric.buildActivity(AppCompatActivity::class.java).get()
            activity.setTheme(theme)
            val inflater = LayoutInflater.from(activity)
            // File names are read from disk relative to the working directory, so the test must
            // run from the module folder.
            for (name in File("src/main/res/layout").list()!!.map { it.removeSuffix(".xml") }) {
                val id = activity.resources.getIdentifier(name, "layout", activity.packageName)
                // A merge root can only be inflated into a parent with attachToRoot set, so
                // attachToRoot is true for those files and false for the rest.
                val merge = File("src/main/res/layout/$name.xml").readText().contains("<merge")
                try {
                    inflater.inflate(id, FrameLayout(activity), merge)
                } catch (e: Exception) {
                    // Inflation errors wrap the underlying exception, so the cause is reported
                    // when there is one.
                    failures += "$name: ${e.cause ?: e}"
                }
            }
        }
        assertEquals(emptyList<String>(), failures)
    }
}
