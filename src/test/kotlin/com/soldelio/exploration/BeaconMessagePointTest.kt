package com.soldelio.exploration

import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.database.sqlite.SQLiteDatabase
import android.os.SystemClock
import com.soldelio.TestKit.spoken
import com.soldelio.lib.cache.AppDatabase
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBluetoothLeScanner

class BeaconMessagePointTest : Exploring() {

    /** The Bluetooth scan the app runs hears an Eddystone-UID beacon advertising the instance id. */
    private fun hear(namespace: String, instance: String, rssi: Int) {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        val bytes = ("020106" + "0303aafe" + "1716aafe" + "00ee" + namespace + instance + "0000")
            .chunked(2).map { it.toInt(16).toByte() }.toByteArray()
        val record = ScanRecord::class.java.getMethod("parseFromBytes", ByteArray::class.java).invoke(null, bytes) as ScanRecord
        val result = ScanResult(adapter.getRemoteDevice("00:11:22:33:44:55"), record, rssi, SystemClock.elapsedRealtimeNanos())
        Shadow.extract<ShadowBluetoothLeScanner>(adapter.bluetoothLeScanner).scanCallbacks
            .forEach { it.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result) }
    }

    /** The beacon cache the app's earlier runs left on the phone, at the version of its database. */
    private fun keptBeaconCache() {
        val file = RuntimeEnvironment.getApplication().getDatabasePath(AppDatabase.databaseName).apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            db.execSQL("CREATE TABLE IF NOT EXISTS `Beacons` (`id` TEXT, `parentPlace` TEXT NOT NULL, `parentInstitution` TEXT NOT NULL, `instance` TEXT NOT NULL, `major` TEXT NOT NULL, `minor` TEXT NOT NULL, `namespace` TEXT NOT NULL, `lat` REAL NOT NULL, `lng` REAL NOT NULL, `floor` TEXT, `txPower` INTEGER NOT NULL, `provider` TEXT, `rssi` INTEGER NOT NULL, PRIMARY KEY(`namespace`, `instance`))")
            db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
            db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '7ae384a4cb800642f01bcc5d71a45765')")
            db.version = 2
        }
    }

    @Test
    fun theEntranceBeaconSpeaksItsMessagePoint() {
        keptBeaconCache()
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        start()
        // The GPS puts the user in the park across the street; only the beacon tells the museum door.
        stand(39.4712, -0.3764, 5)
        // The beacon is heard every second until the app speaks of it, for at most a minute.
        for (second in 0 until 60) {
            if ("Museum entrance" in spoken()) break
            at(39.4712, -0.3764)
            hear("f7826da6bc5b71e0893e", "0000000000a1", -60)
        }
        assertTrue(spoken().toString(), "Museum entrance" in spoken())
    }
}
