/*
 * When invoked, subscribes the exploration fragment to six streams of the activity's exploration
 * service. The streams carry status, scope, beacons, message points, locations and step counts,
 * and each is routed to its consumer or handler class, which updates the fragment or its views.
 * Every resulting Disposable is added to fragment.debugDisposables. The Boolean argument is not
 * read.
 */
package com.soldelio.ui

import com.soldelio.lib.LzCountlyAnalytics
import io.reactivex.rxjava3.kotlin.subscribeBy

class DebugStreamSubscriber(private val lzActivity: BaseLzActivity, private val fragment: ExplorationFragment) : (Boolean)->Unit {
    override fun invoke(it: Boolean) {
        // A null service means nothing subscribes and nothing is added; invoking twice while the
        // service exists adds a second full set of subscriptions.
        lzActivity.expService?.let { es ->
            fragment.debugDisposables.add(es.getExplorationStatusStream()
                .subscribe(ExplorationStatusConsumer(fragment),
                    StatusStreamErrorLogger))
            fragment.debugDisposables.add(es.explorationScopeStream
                .subscribe(ExplorationScopeConsumer(fragment),
                    ScopeStreamErrorLogger))

            // The beacon, message point, location and step subscriptions record their errors, like
            // the status and scope subscriptions.
            fragment.debugDisposables.add(
                es.getBeaconsStream().subscribeBy(
                    onError = { LzCountlyAnalytics.getInstance().recordThrowable(it) },
                    onNext = BeaconListHandler(fragment)
                )
            )

            fragment.debugDisposables.add(
                es.getMpStream().subscribeBy(
                    onError = { LzCountlyAnalytics.getInstance().recordThrowable(it) },
                    onNext = MessagePointHandler(
                        fragment
                    )
                )
            )

            // An error on one stream ends only that subscription; the other streams keep
            // delivering to their handlers.
            fragment.debugDisposables.add(
                es.locationStream.subscribeBy(
                    onError = { LzCountlyAnalytics.getInstance().recordThrowable(it) },
                    onNext = LocationHandler(
                        fragment
                    )
                )
            )
            fragment.debugDisposables.add(
                es.getStepCountStream().subscribeBy(
                    onError = { LzCountlyAnalytics.getInstance().recordThrowable(it) },
                    onNext = StepCountHandler(
                        fragment
                    )
                )
            )
        }
    }
}
