/*
 * When run, checks whether any text-to-speech engine is installed and resolves the supplied
 * jdeferred promise if one is, or if the user has turned the warning off. With no engines, it
 * inspects the Google TTS package. If the package is installed but disabled, it shows a dialog
 * leading to the app settings. If the package is absent, it shows a dialog that asks for voice
 * data or the store listing. If the package is installed and enabled, it records an error and
 * shows a toast. The dialogs are DialogFragments that are found again by tag, so a later run
 * passes its deferred to a dialog already on screen instead of showing a second one.
 */
package com.soldelio.lib.tts

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment

import com.soldelio.R
import com.soldelio.lib.SoldelioUtils
import com.soldelio.lib.LzCountlyAnalytics
import com.soldelio.lib.LzPreferences

import org.jdeferred2.impl.DeferredObject

import timber.log.Timber

class TTSChecker(private val context: AppCompatActivity, private val deferred: DeferredObject<Any?, Any?, Any?>) : Runnable {
    override fun run() {
        // A dialog that is already showing takes over this deferred, and no new check is made.
        if (assignDeferredToExistingDialog()) return
        val ttsLister = TTSLister(context)
        val engines: List<TextToSpeech.EngineInfo> = ttsLister.getEngines()
        Timber.d(engines.size.toString() + " TTS engines detected")

        // Only check to see if there's an error with the TTS engine if user hasn't turned off warning
        if (!engines.isEmpty()) {
            // At least one engine is enough, so no package checks are made.
            deferred.resolve(null)
        } else {
            // Either dialog's negative button can set this preference to false, after which later
            // runs resolve at once.
            if (LzPreferences(context).getTTSWarning()) {
                if (SoldelioUtils.isAppInstalled(context, GOOGLE_TTS_PACKAGE)) {
                    // The installed-but-disabled case and the not-installed case get different
                    // dialogs, each added under its own tag.
                    if (!SoldelioUtils.isAppEnabled(context, GOOGLE_TTS_PACKAGE)) {
                        Timber.e("Google voice is not enabled. Suggest the user to enable it.")
                        showEnableAlertDialog()
                    } else {
                        // The package is installed and enabled, yet no engines were found, so the
                        // case is reported to analytics and shown as a generic error.
                        LzCountlyAnalytics.getInstance()
                            .recordThrowable(IllegalStateException("TTS didn't detect any engines, but Google Voice is installed and enabled."))
                        Toast.makeText(context, R.string.error_unknown, Toast.LENGTH_LONG).show()
                    }
                } else {
                    Timber.e("Google voice is not installed. Suggest the user to install it.")
                    showInstallAlertDialog()
                }
            } else {
                deferred.resolve(null)
            }
        }
    }

    /**
     * Looks up the enable dialog first, then the install dialog, by tag. The deferred field is a
     * plain property that is not saved, so a fragment recreated by the FragmentManager would
     * otherwise hold null.
     */
    private fun assignDeferredToExistingDialog(): Boolean {
        val fm = context.supportFragmentManager
        var fragmentEnable = fm.findFragmentByTag(TAG_FRAGMENT_ENABLE) as EnableAlertDialogFragment?
        if (fragmentEnable != null) {
            fragmentEnable.setDeferred(deferred)
            return true
        }
        var fragmentInstall = fm.findFragmentByTag(TAG_FRAGMENT_INSTALL) as InstallAlertDialogFragment?
        if (fragmentInstall != null) {
            fragmentInstall.setDeferred(deferred)
            return true
        }
        return false
    }

    private fun showInstallAlertDialog() {
        val fm = context.supportFragmentManager
        val installAlertDialogFragment = InstallAlertDialogFragment()
        // The deferred is set before show so that the button handlers can resolve it.
        installAlertDialogFragment.setDeferred(deferred)
        installAlertDialogFragment.show(fm, TAG_FRAGMENT_INSTALL)
    }

    class InstallAlertDialogFragment : DialogFragment() {
        /**
         * Stays null until setDeferred is called; the negative button and the fallback in
         * installVoiceData dereference it with !!.
         */
        private var deferred: DeferredObject<Any?, Any?, Any?>? = null
            private set

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val alertDialogBuilder = AlertDialog.Builder(activity!!)
            alertDialogBuilder.setTitle(R.string.dialog_install_tts_title).setMessage(
                R.string.dialog_install_tts_message)
                .setPositiveButton(
                    R.string.dialog_install_tts_yes,

                    DialogInterface.OnClickListener { dialog, which ->
                        installVoiceData()
                        dismiss()
                    })
                .setNegativeButton(
                    R.string.dialog_install_tts_no,
                    DialogInterface.OnClickListener { dialog, which ->
                        dialog.dismiss()
                        // With the warning off, later TTSChecker runs resolve straight away.
                        LzPreferences(activity!!).setTTSWarning(false)
                        deferred!!.resolve(null)
                    })
                .setOnDismissListener(DialogInterface.OnDismissListener { dialog -> activity!!.finish() })
            return alertDialogBuilder.create()
        }

        // Ask the Google TTS package to install its voice data.
        private fun installVoiceData() {
            // Asks the Google TTS package directly for its voice-data installer; NEW_TASK starts
            // that activity in its own task.
            val intent = Intent("android.speech.tts.engine.INSTALL_TTS_DATA")
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.setPackage(GOOGLE_TTS_PACKAGE)
            try {
                Timber.v("Installing voice data: " + intent.toUri(0))
                activity!!.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                Timber.e("Failed to install TTS data, no activity found for " + intent + ")")
                // No installer activity was found. If the package itself is missing, the user is
                // sent to its store page; otherwise the deferred is resolved so the caller can go
                // on.
                if (!SoldelioUtils.isAppInstalled(activity!!, GOOGLE_TTS_PACKAGE)) {
                    openInstallApp(activity!!, GOOGLE_TTS_PACKAGE)
                } else {
                    Timber.d("Everything went better than expected")
                    deferred!!.resolve(null)
                }
            }
        }

        fun setDeferred(deferred: DeferredObject<Any?, Any?, Any?>) {
            this.deferred = deferred
        }
    }

    private fun showEnableAlertDialog() {
        val fm = context.supportFragmentManager
        val enableAlertDialogFragment = EnableAlertDialogFragment()
        enableAlertDialogFragment.setDeferred(deferred)
        enableAlertDialogFragment.show(fm, TAG_FRAGMENT_ENABLE)
    }

    class EnableAlertDialogFragment : DialogFragment() {
        private var deferred: DeferredObject<Any?, Any?, Any?>? = null
            private set

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val alertDialogBuilder = AlertDialog.Builder(activity!!)
            alertDialogBuilder.setTitle(R.string.dialog_enable_tts_title).setMessage(
                R.string.dialog_enable_tts_message)
                .setPositiveButton(
                    R.string.dialog_enable_tts_yes,
                    DialogInterface.OnClickListener { dialog, which ->
                        val intent = Intent("android.settings.MANAGE_ALL_APPLICATIONS_SETTINGS")
                        // Opens the system list of all applications, where the user can enable the
                        // TTS package.
                        startActivityForResult(intent, 0)
                        dialog.dismiss()
                    })
                .setNegativeButton(
                    R.string.dialog_enable_tts_no,
                    DialogInterface.OnClickListener { dialog, which ->
                        LzPreferences(activity!!).setTTSWarning(false)
                        deferred!!.resolve(null)
                        dialog.dismiss()
                    })
                .setOnDismissListener(DialogInterface.OnDismissListener { dialog -> activity!!.finish() })
            return alertDialogBuilder.create()
        }

        fun setDeferred(deferred: DeferredObject<Any?, Any?, Any?>) {
            this.deferred = deferred
        }
    }

    companion object {
        /**
         * These tags are shared by the show methods and by the lookup in
         * assignDeferredToExistingDialog.
         */
        const val TAG_FRAGMENT_ENABLE = "fragment_enable"
        const val TAG_FRAGMENT_INSTALL = "fragment_install"
        private const val GOOGLE_TTS_PACKAGE = "com.google.android.tts"
        /**
         * Checks that some activity can handle the market URI before starting it, so a device
         * without a store app gets a toast instead of an ActivityNotFoundException.
         */
        private fun openInstallApp(context: Context, packageName: String) {
            val intent = Intent(Intent.ACTION_VIEW)
                .setData(Uri.parse("market://details?id=$packageName"))
            val results: List<ResolveInfo> =
                context.packageManager.queryIntentActivities(intent, 0)
            if (results.size == 0) {
                Toast.makeText(context, R.string.google_play_not_installed, Toast.LENGTH_SHORT)
                    .show()
            } else {
                context.startActivity(intent)
            }
        }
    }
}
