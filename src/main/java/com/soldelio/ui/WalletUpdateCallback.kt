/*
 * Logs the outcome of a wallet update request after handing success and failure to
 * MyConnectionCallback's base handling.
 */
package com.soldelio.ui

import com.soldelio.lib.MyConnectionCallback
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response
import timber.log.Timber

class WalletUpdateCallback : MyConnectionCallback<ResponseBody>() {
    override fun onSuccess(
        call: Call<ResponseBody>,
        response: Response<ResponseBody>
    ) {
        super.onSuccess(call, response)
        Timber.d("assistanceLog wallet modified")
    }

    override fun onFailure(
        call: Call<ResponseBody>,
        t: Throwable
    ) {
        super.onFailure(call, t)
        // Failures are logged at info level, while success is logged at debug level.
        Timber.i("assistanceLog failed to modify wallet on call")
    }
}
