/*
 * Checks whether remote assistance may be called and either starts the call or shows this fragment
 * with the reason. availableAssistanceLogic tests the opening hours first, then the location
 * restriction, then picks a language. startCall then launches RemoteAssistanceActivity with the
 * call fragment's arguments as extras. The fragment itself only displays the message passed to
 * makeInstance.
 */
package com.soldelio.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.gms.maps.model.LatLng
import com.soldelio.R
import com.soldelio.data.AssistanceConfig
import com.soldelio.data.web.DataCreator
import com.soldelio.lib.MultipleLocationProvider
import timber.log.Timber
import java.util.Locale

/**
 * Explains why remote assistance cannot be called right now (outside its hours or outside the
 * area it serves). The check itself is availableAssistanceLogic, which either opens this screen or
 * starts the call.
 */
class RemoteAssistanceCheckFragment : BaseLzFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.remote_assistance)
        setExplorationFeatures(BaseLzActivity.EXPLORATION_FEATURE_ALL, false)
        // The message argument is required; without it the screen pops itself.
        if (arguments?.containsKey(ARG_MESSAGE) != true) {
            popThis()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_assistance_check, container, false)
        // A missing message shows as empty text.
        view.findViewById<TextView>(R.id.remote_assistance_check_text).text =
            arguments?.getString(ARG_MESSAGE) ?: ""
        return view
    }

    companion object {
        private const val ARG_MESSAGE = "message"

        /**
         * The restriction that limits calls to users standing inside the place or event area.
         */
        const val RESTRICTION_LOCATION = "location"

        fun makeInstance(message: String): RemoteAssistanceCheckFragment {
            val fragment = RemoteAssistanceCheckFragment()
            fragment.arguments = Bundle().apply { putString(ARG_MESSAGE, message) }
            return fragment
        }

        /**
         * Checks whether the assistance described by assistanceConfig can be called now: within
         * its opening hours (in its own time zone) and, when restricted by location, from inside
         * area. If so, the language is chosen (asking only when there are several) and the call
         * opens in a RemoteAssistanceActivity; otherwise the reason is shown.
         */
        fun availableAssistanceLogic(
            fragment: BaseLzFragment?,
            assistanceConfig: AssistanceConfig,
            capability: String,
            dataCreator: DataCreator,
            area: LatLngContainer,
            provenance: RemoteAssistanceFragment.CallProvenance
        ) {
            // With no fragment or no context nothing happens: no call and no message.
            val context = fragment?.context ?: return

            // Missing hours count as always open. Otherwise openness is judged in the assistance's
            // own time zone, not the device's.
            val hours = assistanceConfig.availableAssistanceHours
            if (hours != null && !hours.isOpen(assistanceConfig.assistanceTimeZone)) {
                Timber.d("assistanceLog closed")
                val schedule = hours.dailyString
                // A missing or blank daily schedule gives the plain closed message; otherwise the
                // schedule text is inserted into it.
                val message = if (schedule.isNullOrBlank()) context.getString(R.string.remote_assistance_closed)
                else context.getString(R.string.remote_assistance_closed_hours, schedule)
                fragment.openNewContentFragment(makeInstance(message))
                return
            }

            // Only the location restriction is checked here; any other entries in the list are
            // ignored.
            if (assistanceConfig.assistanceRestrictions.contains(RESTRICTION_LOCATION)) {
                val location = MultipleLocationProvider.getInstance(context).lastLocation
                // An unknown last location counts as outside, so a user with no fix cannot call
                // while this restriction applies.
                if (location == null || !area.containsLatLng(LatLng(location.latitude, location.longitude))) {
                    Timber.d("assistanceLog outside the area")
                    fragment.openNewContentFragment(
                        makeInstance(context.getString(R.string.remote_assistance_out_of_area)))
                    return
                }
            }

            val languages = assistanceConfig.availableAssistanceLanguages
            // No configured language falls back to the device's language code, for example "en".
            // One language is used directly, and several are offered in a dialog.
            when {
                languages.isEmpty() ->
                    startCall(fragment, capability, Locale.getDefault().language, dataCreator, provenance)
                languages.size == 1 ->
                    startCall(fragment, capability, languages[0], dataCreator, provenance)
                else -> {
                    // Each code is shown as its language name in the device locale with the first
                    // letter capitalised; for example, "de" on an English device becomes "German".
                    val names = languages.map { code ->
                        Locale(code).getDisplayLanguage(Locale.getDefault())
                            .replaceFirstChar { it.titlecase(Locale.getDefault()) }
                    }.toTypedArray()
                    AlertDialog.Builder(context)
                        .setTitle(R.string.remote_assistance_choose_language)
                        .setItems(names) { dialog, which ->
                            dialog.dismiss()
                            // which indexes names, built in the same order as languages, so it
                            // picks the matching code.
                            startCall(fragment, capability, languages[which], dataCreator, provenance)
                        }
                        .setNegativeButton(R.string.btn_cancel) { dialog, _ -> dialog.dismiss() }
                        .show()
                }
            }
        }

        private fun startCall(
            fragment: BaseLzFragment,
            capability: String,
            language: String,
            dataCreator: DataCreator,
            provenance: RemoteAssistanceFragment.CallProvenance
        ) {
            // A fragment detached while the language dialog was open starts no call.
            val context = fragment.context ?: return
            val arguments = RemoteAssistanceFragment.makeArguments(capability, language, dataCreator, provenance)
            // The call runs in its own activity; the fragment class and arguments travel as the
            // extras SingleBackstackFragmentActivity reads.
            val extras = SingleBackstackFragmentActivity.makeIntent(context,
                RemoteAssistanceFragment::class.java, arguments).extras
            val intent = Intent(context, RemoteAssistanceActivity::class.java)
            // If makeIntent yields no extras, the activity starts without them.
            if (extras != null) {
                intent.putExtras(extras)
            }
            fragment.startActivity(intent)
        }
    }
}
