/*
 * Reads the stored totals once, writes the sums back, and logs the checkpoints crossed only after
 * the write succeeds. The returned promise resolves when that is done and is rejected on a read or
 * write error.
 */
package com.soldelio.lib

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import org.jdeferred2.Promise
import org.jdeferred2.impl.DeferredObject

/**
 * Adds the distance (metres) and time (milliseconds) explored to the user's totals in
 * "userStats/{userId}/exploration", and logs an analytics event for each distance or time
 * checkpoint the totals pass; a checkpoint's value is the event name.
 */
class ExplorationStatsFirebaseSaver(
    private val userId: String,
    private val checkpoints: Checkpoints,
    private val analytics: FirebaseAnalytics
) {
    /**
     * Looked up anew on each use; updateTrip keeps one copy so the read and the write reach the
     * same node.
     */
    private val reference
        get() = FirebaseDatabase.getInstance().getReference("userStats/$userId/exploration")

    fun updateTrip(time: Long, distance: Long): Promise<Any?, Any?, Any?> {
        val deferred = DeferredObject<Any?, Any?, Any?>()
        val ref = reference
        ref.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // A missing or non-numeric child counts as 0, so a first trip starts from zero
                // totals.
                val lastDistance = (dataSnapshot.child(DISTANCE).value as? Number)?.toLong() ?: 0L
                val lastTime = (dataSnapshot.child(TIME).value as? Number)?.toLong() ?: 0L
                val totals = mapOf<String, Any>(DISTANCE to lastDistance + distance, TIME to lastTime + time)
                ref.updateChildren(totals)
                    .addOnSuccessListener {
                        // Old and new totals both go to getCheckpoints, for example 900 and 1100
                        // metres for a 200-metre trip; this happens only after a successful write.
                        logCheckpoints(checkpoints.getDistanceCheckpoints(), lastDistance, lastDistance + distance)
                        logCheckpoints(checkpoints.getTimeCheckpoints(), lastTime, lastTime + time)
                        deferred.resolve(null)
                    }
                    .addOnFailureListener { deferred.reject(it) }
            }

            override fun onCancelled(error: DatabaseError) {
                // A cancelled read rejects with the exception and writes nothing.
                deferred.reject(error.toException())
            }
        })
        return deferred.promise()
    }

    private fun logCheckpoints(checkpointNames: Map<Long, String>, last: Long, current: Long) {
        for (checkpoint in checkpoints.getCheckpoints(checkpointNames, last, current)) {
            analytics.logEvent(checkpoint.value, null)
        }
    }

    companion object {
        private const val DISTANCE = "distance"
        private const val TIME = "time"
    }
}
