/*
 * Lets Glide load a protected image in two blocking steps on a worker thread: the API is asked for
 * the image's URL through the request's connections manager, then OkHttp downloads that URL and
 * the body stream goes to Glide. Each load gets a key from the filename, institution and place
 * ids, and a fetcher holding its own state. Glide calls loadData, then cleanup after reading, and
 * cancel may come in between.
 */
package com.soldelio.lib.glide

import android.os.Handler
import android.os.HandlerThread

import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.data.DataFetcher
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.soldelio.data.MapUrlResponse

import java.io.IOException
import java.io.InputStream
import java.nio.charset.Charset
import java.security.MessageDigest

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.ResponseBody

import retrofit2.Call

class ProtectedResourceModelLoader private constructor() : ModelLoader<ProtectedResourceRequest, InputStream> {
	class Factory : ModelLoaderFactory<ProtectedResourceRequest, InputStream> {
		override fun build(factory: MultiModelLoaderFactory): ModelLoader<ProtectedResourceRequest, InputStream> {
			return ProtectedResourceModelLoader()
		}

		override fun teardown() {

		}
	}

	/**
	 * Size and options are ignored, so the key and the fetch are the same for every target size.
	 */
	override fun buildLoadData(resourceRequest: ProtectedResourceRequest, height: Int, width: Int, options: Options): ModelLoader.LoadData<InputStream>? {
		return ModelLoader.LoadData(ProtectedResourceKey(resourceRequest), ProtectedResourceFetcher(resourceRequest))
	}

	override fun handles(model: ProtectedResourceRequest): Boolean {
		return true
	}

	private class ProtectedResourceKey(private val mResourceRequest: ProtectedResourceRequest) : Key {
		override fun updateDiskCacheKey(digest: MessageDigest) {
			// The three strings are joined with no separator, then hashed as default-charset
			// bytes.
			val data = mResourceRequest.protectedResourceFilename.filename + mResourceRequest.institutionId + mResourceRequest.placeId
			digest.update(data.toByteArray(Charset.defaultCharset()))
		}
	}

	private class ProtectedResourceFetcher(
			private val mReq: ProtectedResourceRequest
	) : DataFetcher<InputStream> {
		private var call: Call<MapUrlResponse>? = null
		private var handlerThread: HandlerThread? = null
		private var responseBody: ResponseBody? = null

		/**
		 * Has an effect only once loadData's worker has stored the lookup call.
		 */
		override fun cancel() {
			if (call != null) {
				mReq.connectionsManager.cancelConnection(call!!)
			}
		}

		/**
		 * Closes the body whose stream Glide read and stops the worker thread; quit discards
		 * posted work not yet run.
		 */
		override fun cleanup() {
			call = null
			responseBody?.close()
			responseBody = null
			if (handlerThread != null) {
				handlerThread!!.quit()
			}
			handlerThread = null
		}

		override fun getDataClass(): Class<InputStream> {
			return InputStream::class.java
		}

		override fun getDataSource(): DataSource {
			return DataSource.REMOTE
		}

		override fun loadData(priority: Priority, callback: DataFetcher.DataCallback<in InputStream>) {
			// The URL lookup and the download are blocking, so they run on a dedicated thread
			handlerThread = HandlerThread("ProtectedResourceFetcher")
			handlerThread!!.start()
			Handler(handlerThread!!.looper).post {
				val mapUrlCall = mReq.lzApi.requestMapUrl(mReq.institutionId, mReq.placeId, mReq.protectedResourceFilename.filename)
				call = mapUrlCall
				// Blocks the worker for the lookup, passing 15000L as its limit; a null response
				// or a null url fails the load.
				val response = mReq.connectionsManager.execute(mapUrlCall, 15000L)
				val url = response?.url
				if (url == null) {
					val exception = RuntimeException("Couldn't load url of image")
					callback.onLoadFailed(exception)
					return@post
				}
				val request: Request = Request.Builder()
						.url(url)
						.build()
				val serverResponse = try {
					FirebasePerfOkHttpClient.execute(OkHttpClient().newCall(request))
				} catch (e: IOException) {
					callback.onLoadFailed(e)
					return@post
				}
				// Kept so cleanup can close it; a null body reaches Glide as a null stream.
				responseBody = serverResponse.body
				callback.onDataReady(responseBody?.byteStream())
			}
		}
	}
}
