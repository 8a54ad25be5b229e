package com.soldelio.ui

import io.reactivex.rxjava3.kotlin.subscribeBy

class DebugStreamSubscriber(private val lzActivity: BaseLzActivity, private val fragment: ExplorationFragment) : (Boolean)->Unit {
    /**
     * The boolean value is ignored; every emission adds another full set of subscriptions.
     */
    override fun invoke(it: Boolean) {
        // Without an exploration service nothing is subscribed.
        lzActivity.expService?.let { es ->
            fragment.debugDisposables.add(es.getExplorationStatusStream()
                .subscribe(ExplorationStatusConsumer(fragment),
                    StatusStreamErrorLogger))
            fragment.debugDisposables.add(es.explorationScopeStream
                .subscribe(ExplorationScopeConsumer(fragment),
                    ScopeStreamErrorLogger))

            // The beacon, message point, location and step subscriptions have no error handler,
            // unlike the status and scope subscriptions.
            fragment.debugDisposables.add(
                es.getBeaconsStream().subscribeBy(
                    onNext = BeaconListHandler(fragment)
                )
            )

            fragment.debugDisposables.add(
                es.getMpStream().subscribeBy(
                    onNext = MessagePointHandler(
                        fragment
                    )
                )
            )

            fragment.debugDisposables.add(
                es.locationStream.subscribeBy(
                    onNext = LocationHandler(
                        fragment
                    )
                )
            )
            fragment.debugDisposables.add(
                es.getStepCountStream().subscribeBy(
                    onNext = StepCountHandler(
                        fragment
                    )
                )
            )
        }
    }
}
