/*
 * Lets a thread wait on an asynchronous Retrofit call: the thread awaits the latch and then reads
 * getResult.
 */
package com.soldelio.lib

import java.util.concurrent.CountDownLatch
import retrofit2.Call
import retrofit2.Response

/**
 * Keeps the body of a successful response and opens the latch on any outcome, so a waiting thread
 * can read the result.
 */
class BlockingConnectionCallback<T>(private val latch: CountDownLatch) : MyConnectionCallback<T>() {
    @Volatile
    private var result: T? = null

    fun getResult(): T? = result

    override fun onSuccess(call: Call<T>, response: Response<T>) {
        // The result is stored before countDown, so a thread released by await sees it; a null
        // body reads the same as a failure.
        result = response.body()
        latch.countDown()
    }

    override fun onNotSuccess(call: Call<T>) {
        latch.countDown()
    }
}
