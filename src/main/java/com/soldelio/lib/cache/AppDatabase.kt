/*
 * Room database whose only table holds Beacon rows at schema version 2, exposing its DAO and file
 * name.
 */
package com.soldelio.lib.cache

import androidx.room.Database
import androidx.room.RoomDatabase
import com.soldelio.data.web.Beacon

@Database(entities = [Beacon::class], version = 2)
abstract class AppDatabase : RoomDatabase() {
    abstract fun beaconDao(): BeaconDao
    companion object {
        public val databaseName = "soldelio-db"
    }
}
