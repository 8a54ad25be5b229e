/*
 * Shows the recently announced places as a list that starts behind a progress bar. onCreateView
 * sets up the views and asks the activity for places through listener. A non-empty result then
 * requests a location stream, takes its first fix and builds the adapter from it, while an empty
 * result or an error shows the empty text instead. The disposable holds that single-location
 * subscription; it is disposed when a new stream arrives and in onStop.
 */
package com.soldelio.ui.exploration

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.soldelio.R
import com.soldelio.data.place.Place
import com.soldelio.data.routing.LzLocation
import com.soldelio.lib.LocationStreamListener
import com.soldelio.lib.LzCountlyAnalytics
import com.soldelio.lib.PlaceListListener
import com.soldelio.ui.BaseLzFragment
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.disposables.Disposable
import timber.log.Timber

/**
 * Lists places that have been recently announced.
 */
class RecentlyAnnouncedFragment : BaseLzFragment() {
    internal var progressBar: ProgressBar? = null
    private var emptyTextView: TextView? = null
    internal var recyclerView: RecyclerView? = null
    internal var disposable: Disposable? = null
    private val listener: PlaceListListener = object :
        PlaceListListener {
        override fun onPlaceListObtained(places: List<Place>) {
            Timber.d("onPlaceListObtained")
            if (places.isEmpty()) {
                progressBar?.setVisibility(View.GONE)
                recyclerView?.setVisibility(View.GONE)
                emptyTextView?.setVisibility(View.VISIBLE)
            } else {
                lzActivity?.requestLocationStream(object : LocationStreamListener {
                    override fun onLocationStreamObtained(stream: Observable<LzLocation>) {
                        // Disposing first keeps at most one location subscription pending if a
                        // stream is delivered again.
                        disposable?.dispose()
                        // take(1) ends the subscription after the first location, so each stream
                        // builds the list once.
                        disposable = stream.take(1)
                            .subscribe(Consumer { location ->
                                if (view != null) {
                                    progressBar?.setVisibility(View.GONE)
                                    // toList copies the places, so later changes to the caller's
                                    // list do not reach the adapter.
                                    recyclerView?.setAdapter(
                                        RecentlyAnnouncedAdapter(places.toList(), location)
                                    )
                                }
                            }, Consumer { err ->
                                LzCountlyAnalytics.instance.recordThrowable(err)
                            })
                    }
                })
            }
        }

        override fun onError() {
            Timber.d("onError")
            progressBar?.setVisibility(View.GONE)
            recyclerView?.setVisibility(View.GONE)
            emptyTextView?.setVisibility(View.VISIBLE)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.recently_announced)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(
            R.layout.fragment_exploration_recent,
            container, false
        )
        val layoutManager = LinearLayoutManager(context)
        progressBar = view.findViewById(R.id.progress_bar)
        emptyTextView = view.findViewById(R.id.empty)
        recyclerView = view.findViewById<RecyclerView>(R.id.list).apply {
            this.layoutManager = layoutManager
        }

        // Get the recent places
        lzActivity?.requestAnnouncedPlaces(listener)
        return view
    }

    override fun onStop() {
        super.onStop()
        // Stopping drops any location wait that is still pending, so an adapter is set only while
        // the fragment is started.
        disposable?.let { disposable!!.dispose() }
    }

    companion object {
        fun makeInstance(): RecentlyAnnouncedFragment {
            val fragment = RecentlyAnnouncedFragment()
            return fragment
        }
    }
}
