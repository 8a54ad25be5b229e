package com.soldelio.lib

import retrofit2.Call
import retrofit2.Response

/**
 * Callback handed to ConnectionsManager: a response is split into success (2xx) and not-success,
 * and a failure also counts as not-success, so subclasses that only care about the outcome
 * override onSuccess and onNotSuccess.
 */
abstract class MyConnectionCallback<T> {

    open fun onResponse(call: Call<T>, response: Response<T>) {
        if (response.isSuccessful) {
            onSuccess(call, response)
        } else {
            onNotSuccess(call)
        }
    }

    open fun onSuccess(call: Call<T>, response: Response<T>) {}

    open fun onNotSuccess(call: Call<T>) {}

    open fun onFailure(call: Call<T>, t: Throwable) {
        onNotSuccess(call)
    }
}
