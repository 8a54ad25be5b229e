/*
 * Room access to the beacon table: lookups by parent place, id or instance id return a Single, and
 * both inserts overwrite any row with the same key.
 */
package com.soldelio.lib.cache

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.soldelio.data.web.Beacon
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single

@Dao
interface BeaconDao {
    @Query("SELECT * FROM beacon WHERE parentPlace = :parentPlace")
    fun getBeacons(parentPlace: String): Single<List<Beacon>>

    @Query("SELECT * FROM beacon WHERE Id = :id")
    fun getBeacon(id: String): Single<Beacon>

    @Query("SELECT * FROM beacon WHERE beacon_instance = :instanceId")
    fun getBeaconFromInstance(instanceId: String): Single<Beacon>

    @Query("DELETE FROM beacon")
    fun deleteAllBeacons()

    /**
     * Blocking insert on the caller's thread, unlike addBeacons, whose Completable performs the
     * insert only when subscribed.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun addBeacon(vararg users: Beacon)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun addBeacons(beacons: List<Beacon>): Completable
}
