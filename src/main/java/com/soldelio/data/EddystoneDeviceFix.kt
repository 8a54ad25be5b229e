/*
 * Holds one Eddystone beacon reading, built through a mutable Builder that can also be seeded from
 * any IEddystoneDevice. The constructor copies the builder's fields, stores distance as an
 * absolute value, and sets rssi from a starting value of 127 that the builder's reading replaces
 * unless it is 127 itself. copy() rebuilds through a Builder seeded from this instance, and equals
 * and hashCode cover the same six fields.
 */
package com.soldelio.data

import android.os.Parcel
import android.os.Parcelable
import com.soldelio.lib.beacons.IEddystoneDevice
import java.util.Objects

class EddystoneDeviceFix(builder: EddystoneDeviceFix.Builder) : IEddystoneDevice
{
	override val namespace: String?
	override val instanceId: String
	private var storedRssi: Int
	private var mValidRssi: Int
	override val distance: Double
	override val txPower: Int
	override val rssi: Int
		get() = mValidRssi

	fun copy(): EddystoneDeviceFix {
		return EddystoneDeviceFix(Builder(this))
	}

	override fun equals(other: Any?): Boolean {
		if (other !is EddystoneDeviceFix) {
			return false
		}
		// Equal when every field that copy() carries over is equal.
		return namespace == other.namespace && instanceId == other.instanceId && rssi == other.rssi &&
			distance == other.distance && txPower == other.txPower && timestamp == other.timestamp
	}

	// Hashes exactly the fields equals compares, so two equal fixes always give the same hash.
	override fun hashCode(): Int = Objects.hash(namespace, instanceId, rssi, distance, txPower, timestamp)

	override val timestamp: Long

	// 127 marks an invalid reading; keep the last valid one
	private fun updateRssi() {
		if (this.storedRssi != 127) {
			this.mValidRssi = this.storedRssi
		}
	}

	class Builder() {
		var rssi = 0
		var distance = 0.0
		var txPower = 0
		var timestamp:Long = 0
		var instanceId = ""
		var namespace: String? = ""
		/**
		 * Seeds every field from an existing device; copy() relies on this, and because rssi is
		 * read through the getter, a copy takes the already-set value.
		 */
		constructor(eddystoneDevice: IEddystoneDevice) : this() {
			this.rssi = eddystoneDevice.rssi
			this.distance = eddystoneDevice.distance
			this.timestamp = eddystoneDevice.timestamp
			this.instanceId = eddystoneDevice.instanceId
			this.txPower = eddystoneDevice.txPower
			this.namespace = eddystoneDevice.namespace
		}
		fun build(): EddystoneDeviceFix {
			return EddystoneDeviceFix(this)
		}

		/**
		 * Each setter returns the same Builder so calls chain, for example
		 * builder().rssi(-70).distance(1.2).build().
		 */
		fun distance(distance: Double): EddystoneDeviceFix.Builder {
			this.distance = distance
			return this
		}

		fun instanceId(instanceId: String): EddystoneDeviceFix.Builder {
			this.instanceId = instanceId
			return this
		}

		fun namespace(namespace: String): EddystoneDeviceFix.Builder {
			this.namespace = namespace
			return this
		}

		fun rssi(rssi: Int): EddystoneDeviceFix.Builder {
			this.rssi = rssi
			return this
		}

		fun timestamp(timestamp: Long): EddystoneDeviceFix.Builder {
			this.timestamp = timestamp
			return this
		}

		fun txPower(txPower: Int): EddystoneDeviceFix.Builder {
			this.txPower = txPower
			return this
		}
	}

	companion object
	{
		fun builder(): EddystoneDeviceFix.Builder {
			return EddystoneDeviceFix.Builder()
		}

		@JvmField
		val CREATOR: Parcelable.Creator<EddystoneDeviceFix>? = null
	}

	init {
		this.timestamp= builder.timestamp
		// A negative distance such as -2.5 is stored as 2.5.
		this.distance= Math.abs(builder.distance)
		this.txPower= builder.txPower
		this.instanceId = builder.instanceId
		this.storedRssi = builder.rssi
		this.namespace = builder.namespace
		// Seeding 127 before updateRssi means a reading of 127 leaves rssi at 127, while any other
		// reading, say -70, becomes rssi.
		this.mValidRssi =  127
		this.updateRssi()

	}
}
