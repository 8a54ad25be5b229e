/*
 * Offers a place's coordinates to outside navigation apps through a bottom-sheet menu. Each
 * display method builds a BottomSheet with makeInstance, chains addButton calls whose listeners
 * start view intents, adds a cancel row and shows the sheet. When an app can't be started, the
 * handlers fall back to a store page or an install link. openInstallApp checks that some activity
 * can take the store intent before starting it.
 */
package com.soldelio.ui

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.soldelio.R
import com.soldelio.data.place.Place
import com.soldelio.lib.LzCountlyAnalytics
import com.soldelio.lib.StyleUtils

import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.Locale

class PlaceActivityBottomSheetBuilder(internal var activity: Activity, internal var place: Place) {

    fun displayCar() {

        val bottomSheet = BottomSheet.makeInstance(activity)

        // The coordinates are joined by string concatenation, so they appear as Kotlin's default
        // double text. For example, 32.1 becomes "32.1", and mode=d asks for driving directions.
        bottomSheet.addButton("Google Maps", View.OnClickListener { view ->
            val gmmIntentUri =
                Uri.parse("google.navigation:q=" + place.latitude + "," + place.longitude + "&mode=d")
            val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
            // Pinning the intent to the maps package makes startActivity throw
            // ActivityNotFoundException when that app is absent, and that leads to openInstallApp.
            mapIntent.setPackage("com.google.android.apps.maps")
            try {
                activity.startActivity(mapIntent)
            } catch (ex: ActivityNotFoundException) {
                openInstallApp(activity, "com.google.android.apps.maps")
            }

            // This toast is shown after both branches, whether the app opened or the store path
            // ran.
            Toast.makeText(activity, "Google Maps", Toast.LENGTH_SHORT).show()
        }).addButton("Waze", View.OnClickListener {
            try {
                // Locale.US keeps a dot as the decimal separator whatever the device locale is. %f
                // prints six decimals, so 32.1 becomes "32.100000".
                val url = String.format(
                    Locale.US,
                    "waze://?ll=%f,%f&navigate=yes",
                    place.latitude,
                    place.longitude
                )
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                activity.startActivity(intent)
            } catch (ex: ActivityNotFoundException) {
                // No app handles the scheme link, so the app's store page is tried next. If that
                // fails too, the error is only recorded through LzCountlyAnalytics.
                try {
                    val intent = Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.waze")
                    )
                    activity.startActivity(intent)
                } catch (e: Exception) {
                    LzCountlyAnalytics.getInstance().recordThrowable(e)
                }

            }
        }).addCancelButton().show()
    }

    fun displayPublicTransport() {

        BottomSheet.makeInstance(activity).addButton("Google Maps", View.OnClickListener {

            val googleMapsUri = String.format(
                Locale.US,
                "http://maps.google.com/maps?daddr=%f,%f&dirflg=r",
                place.latitude,
                place.longitude
            )

            val maps = Uri.parse(googleMapsUri)
            val mapIntent = Intent(Intent.ACTION_VIEW, maps)

            try {
                // An explicit component sends the link straight to the maps activity rather than
                // to a browser. If that component is missing, startActivity throws, and both
                // caught exceptions end in openInstallApp.
                mapIntent.setClassName(
                    "com.google.android.apps.maps",
                    "com.google.android.maps.MapsActivity"
                )

                activity.startActivity(mapIntent)
            } catch (ex: ActivityNotFoundException) {
                openInstallApp(activity, "com.google.android.apps.maps")
            } catch (ex: IllegalArgumentException) {
                openInstallApp(activity, "com.google.android.apps.maps")
            }
        }).addButton("Moovit", View.OnClickListener {
            try {
                // This call serves only as an installation check. getPackageInfo throws
                // NameNotFoundException when the package is absent, which jumps to the web-link
                // branch.
                activity.packageManager.getPackageInfo("com.tranzmate", PackageManager.GET_ACTIVITIES)
                var partialUrl = ""
                try {
                    // The name is URL-encoded so that spaces and symbols survive as the dest_name
                    // value. For example, "Main St" becomes "Main+St".
                    partialUrl = URLEncoder.encode(place.name, "UTF-8")
                } catch (e: UnsupportedEncodingException) {
                }

                val url = String.format(
                    Locale.US,
                    "moovit://directions?dest_lat=%f&dest_lon=%f&dest_name=%s&partner_id=com.soldelio",
                    place.latitude,
                    place.longitude,
                    partialUrl
                )
                val moovitIntent = Intent(Intent.ACTION_VIEW)
                moovitIntent.data = Uri.parse(url)
                activity.startActivity(moovitIntent)
            } catch (e: PackageManager.NameNotFoundException) {
                val appLinkIntent = Intent(Intent.ACTION_VIEW)
                appLinkIntent.data =
                    Uri.parse("http://app.appsflyer.com/com.tranzmate?pid=DL&c=com.soldelio")
                activity.startActivity(appLinkIntent)
            }
        }).addCancelButton().show()
    }

    /**
     * Opens the store listing for appId only after queryIntentActivities finds an activity for the
     * store intent. If none is found, a toast is shown and nothing is started.
     */
    private fun openInstallApp(activity: Activity, appId: String) {
        val intent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse("market://details?id=$appId")
        )

        val appsList = activity.packageManager.queryIntentActivities(intent, 0)
        if (appsList.size == 0) {
            Toast.makeText(activity, R.string.google_play_not_installed, Toast.LENGTH_SHORT).show()
        } else {
            activity.startActivity(intent)
        }
    }


    /**
     * A BottomSheetDialog whose rows are plain Buttons, built from the title and action pairs in
     * the order they were added.
     */
    private class BottomSheet(context: Context) : BottomSheetDialog(context) {
        /**
         * The list is read-only, so each addButton replaces it with a new list. The adapter reads
         * this field on each call, so it sees every button added before the sheet is laid out.
         */
        private var items = listOf<Pair<String, View.OnClickListener>>()

        fun addButton(title: String, action: View.OnClickListener): BottomSheet {
            items += Pair(title, action)
            return this
        }

        fun addCancelButton(): BottomSheet {
            // The cancel row has an empty action, so a tap on it only runs the shared step that
            // closes the sheet.
            return addButton(context.getString(
                R.string.cancel_botton_sheet
            )) { }
        }

        class ButtonItemAdapterViewHolder(val button: Button) : RecyclerView.ViewHolder(button)

        val adapterView = object : RecyclerView.Adapter<ButtonItemAdapterViewHolder>() {
            override fun getItemCount() = items.size

            override fun onCreateViewHolder(
                parent: ViewGroup,
                viewType: Int
            ): ButtonItemAdapterViewHolder {
                return ButtonItemAdapterViewHolder(Button(parent.context))
            }

            override fun onBindViewHolder(holder: ButtonItemAdapterViewHolder, position: Int) {
                val item = items[position]
                val (title, click) = item
                holder.button.text = title
                // The text uses the high-contrast positive color and the background uses the
                // negative one, which matches the sheet background set in makeInstance.
                holder.button.setTextColor(StyleUtils(context).highContrastPositiveColor())
                holder.button.isAllCaps = false
                holder.button.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                holder.button.setBackgroundColor(StyleUtils(context).highContrastNegativeColor())
                holder.button.textAlignment = View.TEXT_ALIGNMENT_TEXT_START
                // The row's own action runs first and then the dialog is cancelled, so every tap,
                // cancel included, closes the sheet.
                holder.button.setOnClickListener {
                    click.onClick(it)
                    this@BottomSheet.cancel()
                }
            }
        }

        companion object {
            /**
             * Inflates the layout, sets it as content and wires the list to adapterView. Callers
             * then add buttons and call show.
             */
            fun makeInstance(context: Context): BottomSheet {
                val bottomSheet = BottomSheet(context)
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.activity_bottom_sheet, null)
                view.setBackgroundColor(StyleUtils(context).highContrastNegativeColor())
                bottomSheet.setContentView(view)

                val rv = bottomSheet.findViewById<RecyclerView>(R.id.bottom_list)

                rv?.layoutManager = LinearLayoutManager(context)
                rv?.adapter = bottomSheet.adapterView
                return bottomSheet
            }
        }
    }
}
