/*
 * Shows a web page passed by intent in a WebView with JavaScript and DOM storage on. It returns
 * RESULT_OK to the caller once the page requests a URL matching a regular expression from a second
 * extra. Page requests for microphone or camera go through CustomWebChromeClient, which stores the
 * pending request in permissionRequest, explains the need in a dialog and asks Android for the
 * matching permissions under permissionsCode. onRequestPermissionsResult then grants the stored
 * request. MyWebViewClient keeps http and https links inside the WebView and hands intent links,
 * other schemes and downloads to other apps.
 */
package com.soldelio.ui

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.webkit.PermissionRequest
import android.webkit.URLUtil
import android.webkit.WebChromeClient
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.soldelio.R
import timber.log.Timber
import java.net.URISyntaxException

class WebViewActivity: BaseLzActivity() {

  companion object {
    const val EXTRA_URL = "EXTRA_URL"
    const val EXTRA_FINISH_URL_PATTERN_MATCH ="EXTRA_FINISH_URL_PATTERN_MATCH"
  }

  private var mWebView: WebView? = null
  private var permissionRequest: PermissionRequest? = null
  /**
   * Read on every intercepted request; it stays empty when no pattern extra was sent.
   */
  private var finishRegEx = ""

  @SuppressLint("SetJavaScriptEnabled")
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    setContentView(R.layout.activity_webview)

    val myToolbar = findViewById<Toolbar>(R.id.my_toolbar)
    setSupportActionBar(myToolbar)
    val actionBar = supportActionBar!!
    actionBar.setDisplayHomeAsUpEnabled(true)

    mWebView = findViewById(R.id.webview)
    mWebView!!.run {
      webViewClient = MyWebViewClient()
      webChromeClient = CustomWebChromeClient()
      settings.run {
        javaScriptEnabled = true
        domStorageEnabled = true

        // Open downloads in an external app
        setDownloadListener { url, _, _, _, _ ->
          val intent = Intent(Intent.ACTION_VIEW)
          // Each download URL is handed to an app for ACTION_VIEW; with none installed it is only
          // logged.
          intent.data = Uri.parse(url)
          try {
            startActivity(intent)
          } catch (e: ActivityNotFoundException) {
            Timber.e(e, "No app can open the download")
          }
        }
        // Allow to play audio without user gesture
        mediaPlaybackRequiresUserGesture = false
      }
    }

    val intent = intent
    // Without a URL extra there is nothing to show, so the activity closes at once.
    if (intent != null && intent.hasExtra(EXTRA_URL)) {
      val url = intent.getStringExtra(EXTRA_URL)
      mWebView!!.loadUrl(url!!)
      // Typically provided a regular expression of a URL which when loaded, will close this webview
      finishRegEx = intent.getStringExtra(EXTRA_FINISH_URL_PATTERN_MATCH) ?: ""
    }
    else {
      Timber.e("No URL provided")
      finish()
    }
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {

    return when (item.itemId) {
      // Method to handle back button
      android.R.id.home -> {
        finish()
        true
      }
      else -> false
    }

  }

  /**
   * Ties the request made from the dialog to its result in onRequestPermissionsResult.
   */
  private val permissionsCode = 100

  override fun onRequestPermissionsResult(
    requestCode: Int,
    permissions: Array<String>,
    grantResults: IntArray
  ) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    if (requestCode == permissionsCode) {

      // check permissions that are still not granted
      val missingPermissions = ArrayList<String>().apply {
        permissions.forEachIndexed { i, permission ->
          if (!PERMISSIONS.contains(permission) || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
            add(permission)
          }
        }
      }

      // If all permissions are granted and the request is available, grant the permissions and
      // start the local video and mic capture
      if (missingPermissions.isEmpty() && permissionRequest != null) {
        Timber.d("assistanceLog Permission granted!")
        permissionRequest!!.grant(permissionRequest!!.resources)
      } else {
        Timber.d("assistanceLog Permission not granted by user")
      }
    }
  }

  inner class CustomWebChromeClient: WebChromeClient() {

    private fun hasPermissions(context: Context, permissions: Array<out String>): Boolean = permissions.all {
      ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
    }

    override fun onPermissionRequest(request: PermissionRequest?) {
      if (request != null) {
        // Kept so that the permission result, which arrives later in the activity, can grant this
        // same request.
        permissionRequest = request
        val requestedResources = request.resources
        val permissions = ArrayList<String>()

        // When hasPermissions passes for the requested resources, it returns here with no dialog
        // shown.
        if (hasPermissions(this@WebViewActivity, requestedResources)) {
          return
        }

        // Only audio and video capture are mapped, to RECORD_AUDIO and CAMERA; other resources add
        // nothing.
        for (r in requestedResources) {
          if (r == PermissionRequest.RESOURCE_AUDIO_CAPTURE) {
            permissions.add(Manifest.permission.RECORD_AUDIO)
          } else if (r == PermissionRequest.RESOURCE_VIDEO_CAPTURE) {
            permissions.add(Manifest.permission.CAMERA)
          }
        }

        PermissionsAlertDialogFragment.show(
          supportFragmentManager,
          R.string.info_audio_camera_permissions,
          object : PermissionAlertListener {
            override fun onPositiveButton() {
              requestPermissions(permissions.toTypedArray(), permissionsCode)
            }
          }
        )
      }
    }
  }

  private inner class MyWebViewClient: WebViewClient() {

    override fun shouldInterceptRequest(view: WebView, url: String): WebResourceResponse? {
      // If URL matches regex for closing the webview then do so
      if (finishRegEx.toRegex().matches(url)) {
        // URL matched, so indicate success to the caller activity and close the webview
        setResult(Activity.RESULT_OK)
        finish()
      }
      return null
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
      // Returning false lets the WebView load null and http or https URLs itself.
      if (url == null) {
        return false
      } else if (URLUtil.isNetworkUrl(url)) {
        return false
      }
      if (url.startsWith("intent://")) {
        val context = this@WebViewActivity
        val intent = try {
          Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
        } catch (e: URISyntaxException) {
          Timber.e(e, "Malformed intent link")
          return false
        }
        if (intent != null) {
          // Clearing component and selector and adding BROWSABLE leaves the target to intent
          // filters that accept browser links, rather than a class named in the link.
          intent.addCategory(Intent.CATEGORY_BROWSABLE)
          intent.component = null
          intent.selector = null
          val fallbackUrl = intent.getStringExtra("browser_fallback_url")
          try {
            context.startActivity(intent)
            return true
          } catch (e: ActivityNotFoundException) {
            // If no app takes the intent, the browser_fallback_url extra is loaded in the WebView
            // instead, when it is present.
            if (fallbackUrl != null && mWebView != null) {
              mWebView!!.loadUrl(fallbackUrl)
              return true
            }
            return false
          }
        }
        return false
      }
      // Other schemes go to any app that views them. True is returned even when none exists, so
      // the WebView never tries to load them.
      val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
      try {
        this@WebViewActivity.startActivity(intent)
      } catch (e: ActivityNotFoundException) {
        // No app can handle this URL
      }
      return true
    }
  }
}
