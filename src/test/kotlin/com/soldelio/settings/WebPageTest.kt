/*
 * Drives WebViewActivity through Robolectric with an intent that carries a page address and a
 * finish pattern. The tests then call the shadowed WebViewClient's hooks directly, in place of
 * traffic from a real page. Each test builds its own activity through open, after start has run
 * the app's launch path, so the web screen is checked on top of a started app. Three behaviours
 * are pinned down: a request that matches the finish pattern ends the screen with RESULT_OK,
 * non-web schemes are handed to other apps, and a missing address finishes the screen at once.
 */
package com.soldelio.settings

import android.app.Activity
import android.content.Intent
import android.webkit.WebView
import com.soldelio.AppTest
import com.soldelio.LaunchApp.Starter
import com.soldelio.R
import com.soldelio.ui.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class WebPageTest : AppTest() {
    /**
     * This is a getter, so every use asks Robolectric for the current application rather than
     * keeping one captured when the test object was built.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        Starter.launch()
    }

    private fun open(url: String?, finishPattern: String): WebViewActivity {
        val intent = Intent(app, WebViewActivity::class.java)
        // A null url leaves EXTRA_URL off the intent entirely, which is the case
        // withoutAnAddressThePageClosesAtOnce checks.
        if (url != null) intent.putExtra(WebViewActivity.EXTRA_URL, url)
        intent.putExtra(WebViewActivity.EXTRA_FINISH_URL_PATTERN_MATCH, finishPattern)
        // setup() takes the activity through create, start and resume, so the first page load and
        // the client are in place before get() returns.
        return Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
    }

    @Test
    fun thePageClosesWithSuccessOnceItReachesTheFinishAddress() {
        // The finish pattern is a regex. Its dots are escaped and the trailing .* lets any query
        // follow, so the thanks address with ?id=7 matches and the stylesheet request does not.
        val page = open("https://forms.example.org/new-event", "https://forms\\.example\\.org/thanks.*")
        val web = page.findViewById<WebView>(R.id.webview)
        assertEquals("https://forms.example.org/new-event", shadowOf(web).lastLoadedUrl)
        val client = shadowOf(web).webViewClient

        client.shouldInterceptRequest(web, "https://forms.example.org/style.css")
        assertFalse(page.isFinishing)
        // Finishing is driven from shouldInterceptRequest, so the pattern is tested against every
        // resource request and not only against navigations.
        client.shouldInterceptRequest(web, "https://forms.example.org/thanks?id=7")
        assertTrue(page.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
    }

    @Test
    fun webLinksStayInThePageAndOtherLinksGoToTheirApps() {
        // With an empty finish pattern, the later step-2 request must leave the page open.
        val page = open("https://forms.example.org/new-event", "")
        val web = page.findViewById<WebView>(R.id.webview)
        val client = shadowOf(web).webViewClient

        // false means the WebView loads the web link itself. true means the app handled the link,
        // here by starting an ACTION_VIEW intent for the tel: address.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://forms.example.org/step-2"))
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:+34600111222"))
        val dial = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, dial.action)
        assertEquals("tel:+34600111222", dial.dataString)
        client.shouldInterceptRequest(web, "https://forms.example.org/step-2")
        assertFalse(page.isFinishing)
    }

    @Test
    fun withoutAnAddressThePageClosesAtOnce() {
        assertTrue(open(null, "").isFinishing)
    }
}
