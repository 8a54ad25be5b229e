/*
 * Parcels a nullable MessagePoint using Parceler's identity scheme. write gives each new point an
 * id and writes its fields, while a repeat or null point is written as its id alone; read rebuilds
 * the point from the same sequence. The nullable radius and the optional directional messages are
 * each preceded by a flag int, -1 for absent and 1 for present. Multilanguage values and the two
 * Place fields travel Java-serialized, outside the identity collection.
 */
package com.soldelio.data.web

import android.os.Parcel
import android.os.Parcelable

import com.soldelio.data.Multilanguage
import com.soldelio.data.place.Place

import org.parceler.IdentityCollection
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

/**
 * Wraps a point that may be null. CREATOR rebuilds it with a fresh IdentityCollection for each
 * parcel.
 */
class `MessagePoint$$Parcelable`(private val messagePoint: MessagePoint?) : Parcelable, ParcelWrapper<MessagePoint?> {
    override fun getParcel(): MessagePoint? {
        return messagePoint
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) { write(messagePoint, dest, flags, IdentityCollection()) }

    companion object {
        @JvmStatic
        fun write(input: MessagePoint?, parcel: Parcel, flags: Int, repo: IdentityCollection) {
            // null is identity 0 of every collection, so a missing point is written as that
            // identity alone.
            val identity = repo.getKey(input)
            if (identity != -1) {
                parcel.writeInt(identity)
                return
            }
            // The new id is written before the fields, matching the single int that read() takes
            // first.
            parcel.writeInt(repo.put(input))
            // Asserts the point is non-null, so the fields below are read without null checks.
            input!!
            parcel.writeString(input.id)
            parcel.writeString(input.parentPlace)
            parcel.writeString(input.associatedPlace)
            parcel.writeString(input.associatedBeacon)
            parcel.writeDouble(input.latitude)
            parcel.writeDouble(input.longitude)
            parcel.writeSerializable(input.defaultMessage)
            parcel.writeString(input.proximity)
            // Nullable radius: a -1 flag alone, or a 1 flag followed by the value.
            if (input.radius == null) {
                // With a null radius only -1 is written. A radius of 25.0 writes 1 and then 25.0,
                // and read() takes the double only after a non-negative flag.
                parcel.writeInt(-1)
            } else {
                parcel.writeInt(1)
                parcel.writeDouble(input.radius)
            }
            parcel.writeString(input.floor)
            val directional = input.directionalMessages
            // One flag covers all eight sections. When the flag says present, all eight are
            // written, each of which may be null.
            if (directional == null) {
                parcel.writeInt(-1)
            } else {
                parcel.writeInt(1)
                // The sections go clockwise from north. read() passes them to DirectionalMessages
                // in this same order, so reordering either side swaps directions.
                for (section in listOf(directional.north, directional.northeast, directional.east, directional.southeast,
                        directional.south, directional.southwest, directional.west, directional.northwest)) {
                    parcel.writeSerializable(section)
                }
            }
            // Both places are written whole every time, so the same Place appearing twice is
            // copied twice.
            parcel.writeSerializable(input.parentPlaceInstance)
            parcel.writeSerializable(input.place)
        }

        @JvmStatic
        fun read(parcel: Parcel, repo: IdentityCollection): MessagePoint? {
            val identity = parcel.readInt()
            // This id was seen before: either a finished point, returned as the shared instance,
            // or one still being built, which is a reference loop.
            if (repo.containsKey(identity)) {
                if (repo.isReserved(identity)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                }
                return repo.get<Any?>(identity) as MessagePoint?
            }
            // A slot is reserved before the fields are read and is filled once the point is built.
            val reservation = repo.reserve()
            // Read in exactly the order write() used.
            val id = parcel.readString()
            // parentPlace must be present. A parcel carrying null here throws
            // NullPointerException.
            val parentPlace = parcel.readString()!!
            val associatedPlace = parcel.readString()
            val associatedBeacon = parcel.readString()
            val latitude = parcel.readDouble()
            val longitude = parcel.readDouble()
            val defaultMessage = parcel.readSerializable() as Multilanguage?
            val proximity = parcel.readString()
            // Any negative flag means absent; write() only ever uses -1 and 1.
            val radius = if (parcel.readInt() < 0) null else parcel.readDouble()
            val floor = parcel.readString()
            val directionalMessages = if (parcel.readInt() < 0) null else DirectionalMessages(
                    parcel.readSerializable() as Multilanguage?,
                    parcel.readSerializable() as Multilanguage?,
                    parcel.readSerializable() as Multilanguage?,
                    parcel.readSerializable() as Multilanguage?,
                    parcel.readSerializable() as Multilanguage?,
                    parcel.readSerializable() as Multilanguage?,
                    parcel.readSerializable() as Multilanguage?,
                    parcel.readSerializable() as Multilanguage?)
            val parentPlaceInstance = parcel.readSerializable() as Place?
            val place = parcel.readSerializable() as Place?

            val messagePoint = MessagePoint(id, parentPlace, associatedPlace, associatedBeacon, latitude, longitude,
                    defaultMessage, proximity, radius, floor, directionalMessages, parentPlaceInstance, place)
            // The point is stored under both the reserved slot and the id read first, so later
            // references to either find it.
            repo.put(reservation, messagePoint)
            repo.put(identity, messagePoint)
            return messagePoint
        }

        @JvmField val CREATOR: Parcelable.Creator<`MessagePoint$$Parcelable`> = object : Parcelable.Creator<`MessagePoint$$Parcelable`> {
            override fun createFromParcel(source: Parcel): `MessagePoint$$Parcelable` {
                // Each top-level parcel is read with its own collection.
                return `MessagePoint$$Parcelable`(read(source, IdentityCollection()))
            }

            override fun newArray(size: Int): Array<`MessagePoint$$Parcelable`?> {
                return arrayOfNulls(size)
            }
        }
    }
}
