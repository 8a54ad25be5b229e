/*
 * Shows the video assistance screen with a history tab, a call tab and a charge-rate message.
 * While the fragment is visible and resumed, it combines the current country with the per-country
 * assistance configs to pick the enabled config for that country. It then listens to the signed-in
 * user's wallet balance in the realtime database. Each balance update rebinds the call tab: if the
 * balance is above the config's minimum, a tap opens the remote assistance flow; otherwise it
 * shows a no-funds dialog.
 */
package com.soldelio.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.activityViewModels
import com.google.android.gms.maps.model.LatLng
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.soldelio.R
import com.soldelio.data.AllowedCountriesVideoCallViewModel
import com.soldelio.data.AssistanceConfigCountry
import com.soldelio.data.CurrentCountryViewModel
import com.soldelio.data.web.DataCreator
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.kotlin.Observables
import java.util.Locale
import java.util.Optional

class VideoCallFragment : BaseLzFragment() {


    private val countryViewModel: CurrentCountryViewModel by activityViewModels()
    private val allowedCountriesVideoCallViewModel: AllowedCountriesVideoCallViewModel by activityViewModels()
    /**
     * Holds the combined country/config subscription; it is disposed before each new subscription
     * and whenever the fragment is hidden or paused.
     */
    private var mergedDisposable: Disposable? = null

    /**
     * Last funds check computed by the balance listener; false until a balance arrives.
     */
    private var hasMinimumMoneyOnWallet: Boolean = false
    private var balanceListener: ValueEventListener? = null
    /**
     * Resolved once, on first access; if no user is signed in at that moment it stays null for
     * this fragment instance and no balance is ever read.
     */
    private val moneyRef by lazy {
        val user = FirebaseAuth.getInstance().currentUser
        if (user != null) {
            FirebaseDatabase.getInstance().getReference("wallets/${user.uid}/money")
        } else null
    }

    /**
     * Replaces the call tab's click listener on every call, capturing the given values, so a tap
     * always acts on the most recent balance check.
     */
    private fun getCorrespondingAssistanceConfig(
        view: View, hasMinimumMoney: Boolean,
        assistanceConfig: AssistanceConfigCountry?
    ) {
        val buttonViewTabCall = view.findViewById<LinearLayout>(R.id.videocall_tab_call)
        buttonViewTabCall.setOnClickListener {

            if (hasMinimumMoney) {
                openRemoteAssistanceFragment(assistanceConfig)
            } else {
                AlertDialog.Builder(requireContext())
                    .setTitle(R.string.no_funds_message)
                    .setMessage(R.string.no_enough_funds_message)
                    .setPositiveButton(R.string.button_ok_text) { dialog, _ -> dialog.dismiss() }
                    .show()
            }
        }
    }

    private fun openRemoteAssistanceFragment(assistanceConfig: AssistanceConfigCountry?) {
        // A null config does nothing on tap.
        assistanceConfig?.toAssistanceConfig()?.let { convertedConfig ->
            val withDev = convertedConfig.availableAssistanceTypes.contains("audioDev")
            RemoteAssistanceCheckFragment.availableAssistanceLogic(
                this,
                convertedConfig,
                "audio",
                DataCreator(),
                object : LatLngContainer {
                    // Accepts every location, so no location limit applies to calls started from
                    // this screen.
                    override fun containsLatLng(location: LatLng): Boolean {
                        return true
                    }
                },
                RemoteAssistanceFragment.CallProvenance.FROM_ANYWHERE
            )
        }

    }

    private fun openVideoCallHistoryFragment() {
        openNewContentFragment(VideoCallHistoryFragment())
    }


    private fun setMinimumMoneyAndCorrespondingAssistance(
        view: View,
        assistance: AssistanceConfigCountry?
    ) {
        // With no signed-in user nothing is registered, and the call tab keeps the handler from
        // onCreateView, which always shows the no-funds dialog.
        moneyRef?.let { moneyRef ->
            balanceListener?.let {
                // Drops the previous listener so that only one listener per config stays attached
                // to the reference.
                moneyRef.removeEventListener(it)
            }
            val listener = object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    // A value that is not a Long, including a missing node, is ignored, and the
                    // previous click handler stays. The check is strict: with a minimum of 250, a
                    // balance of 300 passes and a balance of 250 fails.
                    val balance = dataSnapshot.value as? Long ?: return
                    hasMinimumMoneyOnWallet =
                        assistance != null && balance > assistance.minimumInWallet
                    getCorrespondingAssistanceConfig(view, hasMinimumMoneyOnWallet, assistance)
                }

                // After a cancelled read, the listener is detached and forgotten; the call tab
                // keeps whatever handler was last set.
                override fun onCancelled(error: DatabaseError) {
                    balanceListener?.let {
                        moneyRef?.removeEventListener(it)
                    }
                    balanceListener = null
                }
            }
            // Keeps this path cached locally so that balance values can still be delivered while
            // offline.
            moneyRef.keepSynced(true)
            moneyRef.addValueEventListener(listener)
            balanceListener = listener
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.video_assistance_string)
        setExplorationFeatures(
            BaseLzActivity.EXPLORATION_FEATURE_ALL,
            false
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(
            R.layout.fragment_videocall,
            container,
            false
        )

        val buttonViewHistoryTab = view.findViewById<TextView>(R.id.videocall_tab_history)
        buttonViewHistoryTab.setOnClickListener { openVideoCallHistoryFragment() }
        // Reports the tab as a button to accessibility services, although it is a TextView.
        buttonViewHistoryTab.accessibilityDelegate = object : View.AccessibilityDelegate() {
            override fun onInitializeAccessibilityNodeInfo(
                host: View,
                info: AccessibilityNodeInfo
            ) {
                super.onInitializeAccessibilityNodeInfo(host, info)
                info.className = Button::class.java.name
            }
        }

        val chargingRateTextView = view.findViewById<TextView>(R.id.charging_rate_text)
        val text = requireContext()
            .resources
            .getString(R.string.videocall_charge_rate_message)
        // Rate and currency are fixed here and fill the string's format placeholders in that
        // order.
        val rate = 250
        val currencyString = "pesos"
        chargingRateTextView.text = String.format(text, rate, currencyString)

        val buttonViewCallTab = view.findViewById<LinearLayout>(R.id.videocall_tab_call)
        buttonViewCallTab.accessibilityDelegate = object : View.AccessibilityDelegate() {
            override fun onInitializeAccessibilityNodeInfo(
                host: View,
                info: AccessibilityNodeInfo
            ) {
                super.onInitializeAccessibilityNodeInfo(host, info)
                info.className = Button::class.java.name
            }
        }

        // Initial handler: until a balance check succeeds, a tap on the call tab shows the
        // no-funds dialog.
        getCorrespondingAssistanceConfig(view, false, null)

        return view
    }

    override fun onDestroyView() {
        // Detached here because the listener keeps references to the fragment and to its destroyed
        // view.
        balanceListener?.let { moneyRef?.removeEventListener(it) }
        balanceListener = null
        super.onDestroyView()
    }

    override fun onInvisibleOrPaused() {
        super.onInvisibleOrPaused()
        mergedDisposable?.dispose()
    }

    override fun onVisibleAndResumed() {
        super.onVisibleAndResumed()
        // Without a view there is nothing to bind, so no subscription is made.
        val view = view ?: return

        view.findViewById<LinearLayout>(R.id.videocall_tab_call)
            ?.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)

        // Bridges the LiveData to an Observable by forwarding each country value observed during
        // the view's lifetime.
        val countryObservableFuture = Observable.create<MainActivity.CurrentCountry> { em ->
            countryViewModel.country.observe(viewLifecycleOwner) { country ->
                em.onNext(country)
            }
        }

        val allowedCountriesObservableFuture = Observable.create<Map<String, AssistanceConfigCountry>> { em ->
            allowedCountriesVideoCallViewModel.countriesAssistanceConfig.observe(viewLifecycleOwner) { countries ->
                em.onNext(countries as Map<String, AssistanceConfigCountry>)
            }
        }

        // Disposes any earlier subscription so that repeated resumes do not stack combined
        // streams.
        mergedDisposable?.dispose()
        // Emits only after both sources have produced a value, then again whenever either one
        // changes.
        mergedDisposable = Observables.combineLatest(
            countryObservableFuture,
            allowedCountriesObservableFuture
        )
            .mapOptional<AssistanceConfigCountry> { (country, allowedCountriesMap) ->
                val currentCountryCode = country.iso2Code.lowercase(Locale.US)
                // Lookup keys are lowercase, so for example "AR" is looked up as "ar". A missing
                // country emits nothing.
                val assistanceConfig = allowedCountriesMap[currentCountryCode]
                    ?: // country code not available.
                    return@mapOptional Optional.empty()

                // Disabled configs are skipped, so the existing balance listener and call handler
                // are left as they were.
                if (!assistanceConfig.enabled)
                    return@mapOptional Optional.empty()

                return@mapOptional Optional.of(
                    assistanceConfig
                )
            }.subscribe(object : Consumer<AssistanceConfigCountry> {

                override fun accept(assistance: AssistanceConfigCountry) {
                    // Each matching config re-registers the balance listener, so the funds check
                    // uses that config's minimum.
                    setMinimumMoneyAndCorrespondingAssistance(view, assistance)
                }
            })

    }


}
