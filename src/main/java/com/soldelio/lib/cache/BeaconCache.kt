/*
 * Keeps a local Room copy of the Firebase records under the "beacons" node. Lookups by instance id
 * first query Room on the IO scheduler and, if that errors, run a one-shot Firebase query whose
 * first matching beacon is emitted and stored. Instance ids that Firebase has no beacon for are
 * remembered in memory, so later lookups for them fail without any query. deleteAll empties both
 * that set and the table.
 */
package com.soldelio.lib.cache

import android.content.Context
import androidx.room.Room
import durdinapps.rxfirebase2.DataSnapshotMapper
import durdinapps.rxfirebase2.RxFirebaseDatabase
import com.fasterxml.jackson.core.type.TypeReference
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.soldelio.data.web.Beacon
import com.soldelio.lib.parsing.LzObjectMapper
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers

object BeaconCache {

    internal val ref by lazy {
        FirebaseDatabase.getInstance().getReference("beacons")
    }

    /**
     * Each call builds a new Room instance and returns its DAO. allowMainThreadQueries lets
     * blocking calls such as addBeacon in onDataChange run on the main thread, where Firebase
     * delivers listener callbacks.
     */
    private fun getDb(context: Context): BeaconDao {
        val db = Room.databaseBuilder(
            context,
            AppDatabase::class.java,
            AppDatabase.databaseName
        ).allowMainThreadQueries().build().beaconDao()

        return db
    }

    /**
     * Expects the snapshot value to be a map from child key to child data, and any other value
     * gives an empty list. Entries with a non-String key or a null value are dropped. Each
     * remaining value is converted to a Beacon by Jackson, with its id set to the key, so {"k1":
     * {...}, "k2": null} yields one Beacon with id "k1".
     */
    internal fun mapSnapToBeacon(dataSnapshot: DataSnapshot): List<Beacon> =
        (dataSnapshot.value as? Map<*, *>)
            ?.map {
                val (key, value) = it.toPair()
                if (key !is String || value == null) {
                    return@map null
                }
                LzObjectMapper.getInstance()
                    .convertValue(value, object : TypeReference<Beacon>() {})
                    .also {
                        it.id = key
                    }
            }?.filterNotNull() ?: listOf()


    /**
     * Instance ids for which Firebase returned no beacon; getBeaconFromInstanceId fails at once
     * for them until deleteAll clears the set.
     */
    internal val invalidInstanceIds = mutableSetOf<String>()
    /**
     * Reads once all beacons whose parentPlace child equals parentPlace, and completes only after
     * they are inserted into Room.
     */
    fun loadBeaconFromParent(context: Context, parentPlace: String): Completable {
        val db = getDb(context)
        return RxFirebaseDatabase
            .observeSingleValueEvent(
                ref.orderByChild("parentPlace").equalTo(parentPlace),
                DataSnapshotMapper.listOf(Beacon::class.java)
            )
            .flatMapCompletable(db::addBeacons)
    }

    fun deleteAll(context: Context) {
        invalidInstanceIds.clear()
        getDb(context).deleteAllBeacons()
    }

    fun getBeaconFromInstanceId(context: Context, instanceId: String):
            Single<Beacon> {
        val db = getDb(context)
        return when {
            // Blank or known-invalid ids error immediately, touching neither Room nor Firebase.
            invalidInstanceIds.contains(instanceId) || instanceId.isBlank() ->
                Single.error(Throwable("invalid instanceId"))
            else -> db.getBeaconFromInstance(instanceId)
                .subscribeOn(Schedulers.io())
                // Not cached locally: look the beacon up in Firebase and cache it
                .onErrorResumeNext fromFirebase@{

                    // Shared by both listener callbacks and doOnDispose, so only the first outcome
                    // reaches the emitter and later callbacks do nothing.
                    var hasEmitted = false

                    return@fromFirebase Single
                        .create<Beacon> { emitter ->
                            val query = ref.orderByChild("beacon_instance").equalTo(instanceId)
                            val listener = object : ValueEventListener {
                                override fun onCancelled(error: DatabaseError) {
                                    // Both callbacks lock on this listener.
                                    synchronized(this) {
                                        if (!hasEmitted) {
                                            emitter.onError(error.toException())
                                            hasEmitted = true
                                            query.removeEventListener(this)
                                        }
                                    }
                                }

                                override fun onDataChange(snapshot: DataSnapshot) {
                                    synchronized(this) {
                                        if (!hasEmitted) {
                                            // Only the first mapped beacon is used, and it is
                                            // emitted before it is written to Room. An empty
                                            // result marks the id invalid and errors instead.
                                            mapSnapToBeacon(snapshot)
                                                .takeIf { it.isNotEmpty() }
                                                ?.first()
                                                ?.apply {
                                                    emitter.onSuccess(this)
                                                    db.addBeacon(this)
                                                } ?: run {
                                                invalidInstanceIds.add(instanceId)
                                                emitter.onError(Throwable("no valid beacon $instanceId"))
                                            }
                                            hasEmitted = true
                                            // A value listener keeps firing on every change, so
                                            // removing it after the first result makes the lookup
                                            // one-shot.
                                            query.removeEventListener(this)
                                        }
                                    }
                                }
                            }
                            query.addValueEventListener(listener)
                            emitter.setCancellable { query.removeEventListener(listener) }
                        }
                        .doOnDispose {
                            hasEmitted = true
                        }
                }
        }
    }
}
