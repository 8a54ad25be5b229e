/*
 * Times a location acquisition shown through a loading dialog, logs how long it took, and relays
 * each outcome to the wrapped listener. run stamps the start time and shows the dialog, and the
 * success and error callbacks measure elapsed time from that stamp. saveInstanceState and the
 * Bundle constructor carry the start time across recreation under the same key, so the duration
 * still counts from the original run.
 */
package com.soldelio.lib.exploration

import android.os.Bundle
import com.soldelio.data.LocationAcquisitionEntry
import com.soldelio.lib.FirebaseLoggingHelper
import com.soldelio.ui.BaseLzFragment
import com.soldelio.ui.MyLocationLoadingDialog

class LocationAcquisitionOperation (
    private var fragment: BaseLzFragment,
    private var listener: MyLocationLoadingDialog.OnNewLocationListener
) : MyLocationLoadingDialog.OnNewLocationListener {

    internal var startTime: Long = 0L

    constructor(fragment: BaseLzFragment, listener: MyLocationLoadingDialog.OnNewLocationListener, bundle: Bundle) :
            this(fragment, listener) {
        startTime = bundle.getLong("location_acquisition_startTime")
    }

    override fun onAcquiredLocation(laEntry: LocationAcquisitionEntry) {
        val durationTime = System.currentTimeMillis() - startTime
        // When the fragment has no context, logging is skipped, but the listener is still
        // notified.
        fragment.context?.let {
            FirebaseLoggingHelper(it).logWhereIAmUi(durationTime)
        }
        listener.onAcquiredLocation(laEntry)
    }

    /**
     * Cancellation is passed on without being timed or logged.
     */
    override fun onLocationAcquisitionCancelled() {
        listener.onLocationAcquisitionCancelled()
    }

    override fun onLocationAcquisitionError() {
        val durationTime = System.currentTimeMillis() - startTime
        fragment.context?.let {
            FirebaseLoggingHelper(it).logWhereIAmUiError(durationTime)
        }
        listener.onLocationAcquisitionError()
    }


    fun run() {
        startTime = System.currentTimeMillis()
        val dialog = MyLocationLoadingDialog()
        dialog.show(fragment.childFragmentManager, "MY_LOCATION")
    }

    fun saveInstanceState(outState: Bundle) {
        outState.putLong("location_acquisition_startTime", startTime)
    }
}
