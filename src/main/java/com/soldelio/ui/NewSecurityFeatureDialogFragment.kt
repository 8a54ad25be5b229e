/*
 * Asks the user to accept sharing location for sound alerts, records the answer in LzPreferences,
 * and uploads throttled positions while the answer is yes. show() checks the fragment tag and two
 * preferences before adding the dialog. Accepting sets the send flag to true. Declining opens a
 * confirmation that can set it to false and turn the prompt off, or go back to the first dialog.
 * startSendingLocationUpdates reads the same flag on every location, so a choice takes effect on
 * the next emission.
 */
package com.soldelio.ui

import android.app.AlertDialog
import android.app.Application
import android.app.Dialog
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.soldelio.R
import com.soldelio.data.routing.LzLocation
import com.soldelio.lib.FirebaseLoggingHelper
import com.soldelio.lib.SoldelioApp
import com.soldelio.lib.LzPreferences
import com.soldelio.network.ConnectionsManager
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.addTo
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import timber.log.Timber

/**
 * Contains logic to determine if the [NewSecurityFeatureDialogFragment] should be shown.
 * If so, this class takes care of managing UI hierarchy for interface purposes as well as
 * starting the location updates for this feature.
 */

class NewSecurityFeatureDialogFragment( val locationStream: Observable<LzLocation>, val application: Application)
    : DialogFragment() {

    private val locationDisposable = CompositeDisposable()
    /**
     * Read once, when the fragment is constructed. Turning the alert off later changes only what a
     * new instance reads.
     */
    private val showAlert = LzPreferences(application).getShowSecurityAlert()

    /**
     * Clears showsDialog so the fragment does not try to display the returned Dialog, dismisses
     * itself, and returns a blank Dialog because onCreateDialog must return one.
     */
    private fun onFailedDialog(): Dialog {
        showsDialog = false
        dismiss()
        return Dialog(requireContext())
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = context ?: return onFailedDialog()

        val builder = AlertDialog.Builder(context)
        // Inflated without a parent because setView attaches it. With no activity the view is
        // null, and every later findViewById step is skipped.
        val view = activity?.layoutInflater?.inflate(R.layout.dialog_security_feature, null, false)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            view?.findViewById<TextView>(R.id.alert_title)?.isAccessibilityHeading = true
        }

        // Clickable link to the info page
        val text = getString(R.string.find_out_more_here)
        val spannableString = SpannableString(text)
        // The span covers the whole string, from 0 to text.length, so every character opens the
        // info URL.
        spannableString.setSpan(URLSpan(getString(R.string.scooters_info_url)), 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        view?.findViewById<TextView>(R.id.find_out_more_text)?.run {
            this.text = spannableString
            this.movementMethod = LinkMovementMethod.getInstance()
            ViewCompat.enableAccessibleClickableSpanSupport(this)
        }

        isCancelable = false
        builder.setView(view)
                .setPositiveButton(R.string.accept) { dialog, _ ->
                    dialog.dismiss()
                    // Storing true both keeps show() from displaying the dialog again and lets the
                    // location subscription upload.
                    LzPreferences(application.applicationContext).setSendLocationAndAlert(true)
                }
                .setNegativeButton(R.string.do_not_accept) { dialog, _ ->
                    val hideDialog = view?.findViewById<CheckBox>(R.id.checkbox)
                    AlertDialog.Builder(context)
                            .setTitle(R.string.are_you_sure_title)
                            .setMessage(R.string.no_sound_alerts_warning)
                            .setPositiveButton(R.string.do_not_accept) { confirmationdialog, _ ->
                                LzPreferences(application.applicationContext).setSendLocationAndAlert(false)
                                // Only a ticked checkbox turns the prompt off. After that, new
                                // instances read showAlert as false and show() skips them.
                                if (hideDialog?.isChecked == true) {
                                    LzPreferences(context).setShowSecurityAlert(false)
                                }
                                confirmationdialog.dismiss()
                                dialog.dismiss()
                            }
                            .setNegativeButton(R.string.cancel) { cancelDialog, _ ->
                                cancelDialog.dismiss()
                                (view?.parent as ViewGroup).removeView(view)
                                builder.show()
                            }
                            .show()
                }

        return builder.create()
    }

    fun show(fragmentManager: FragmentManager) {
        val thisDialog = fragmentManager.findFragmentByTag("NewSecurityFeatureDialogFragment")
        // Shows only if no dialog with this tag exists yet. It must also be the case that sending
        // is not yet accepted and the alert is still enabled.
        if (thisDialog == null &&
                (!LzPreferences(application.applicationContext).getSendLocationAndAlert() &&
                        showAlert)) {
                        show(fragmentManager, "NewSecurityFeatureDialogFragment")
        }
        // Runs the pending add at once, so a call right after finds the tag and does not add a
        // duplicate.
        fragmentManager.executePendingTransactions()
    }

    fun startSendingLocationUpdates(context: Context) {
        val connectionsManager = ConnectionsManager(context)
        val locationSendFrequency = FirebaseRemoteConfig.getInstance().getLong("send_location_interval")
        // Passes at most one location per locationSendFrequency seconds, keeping the newest. With
        // 30 and a fix every 5 s, about one position is sent every 30 s.
        locationStream
                .throttleLatest(locationSendFrequency, TimeUnit.SECONDS, Schedulers.io())
                .subscribe {
                    // Checked per location. For example, a threshold of 8.0 drops a fix at 10.0
                    // m/s, and any fix is dropped while the send flag is false.
                    if (it.speed < FirebaseRemoteConfig.getInstance().getDouble("high_speed_m_per_s") &&
                            LzPreferences(application.applicationContext).getSendLocationAndAlert()) {
                        val response = connectionsManager.execute((application as SoldelioApp).api.position(it.latitude, it.longitude), 10000)
                        FirebaseLoggingHelper(context).logVoiPositionUser()
                        Timber.e(response?.string())
                    }
                }
                .addTo(locationDisposable)
    }
}
