/*
 * Writes an Arc into an Android Parcel and rebuilds it, sharing an IdentityCollection with the
 * MessagePoint code so that a repeated reference is written once and read back as the same object.
 * Both paths must keep one field order: id, three strings, two serialized messages, then the
 * nested message point.
 */
package com.soldelio.data.web

import android.os.Parcel
import android.os.Parcelable

import com.soldelio.data.Multilanguage

import org.parceler.IdentityCollection
import org.parceler.ParcelWrapper

import org.parceler.ParcelerRuntimeException

open class `Arc$$Parcelable`(private val arc: Arc): Parcelable, ParcelWrapper<Arc> {

    override fun getParcel(): Arc {
        return arc;
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        write(arc, dest, flags, IdentityCollection())
    }

    /**
     * Zero means no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {

        @JvmStatic
        fun write(instance: Arc, dest: Parcel, flags: Int, identity: IdentityCollection) {
            // Any key other than -1 means this Arc is already in the parcel, so only its id is
            // written.
            val id = identity.getKey(instance)
            if (id != -1) {
                dest.writeInt(id)
            } else {
                // Registering before the fields lets a later reference back to this Arc write only
                // its id.
                val newId = identity.put(instance)
                dest.writeInt(newId)
                dest.writeString(instance.parentPlace)
                dest.writeString(instance.from)
                dest.writeString(instance.to)
                dest.writeSerializable(instance.forwardArriveMessage)
                dest.writeSerializable(instance.nextPointMessage)
                `MessagePoint$$Parcelable`.write(instance.nextMessagePoint, dest, flags, identity)
            }
        }

        @JvmStatic
        fun read(source: Parcel, identity: IdentityCollection): Arc {

            val id = source.readInt()

            // A reserved id means its object is still being built, which is a cycle through
            // constructor arguments that cannot resolve.
            if (identity.containsKey(id)) {
                if (identity.isReserved(id)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                } else {
                    return identity.get<Any>(id) as Arc
                }
            } else {
                val reservedId = identity.reserve()

                // The assertion throws if the parcel holds null here.
                val parentPlace = source.readString()!!
                val from = source.readString()!!
                val to = source.readString()!!
                val forwardArriveMessage = source.readSerializable() as Multilanguage?
                val nextPointMessage = source.readSerializable() as Multilanguage?
                val nextMessagePoint = `MessagePoint$$Parcelable`.read(source, identity)

                val result = Arc (parentPlace,
                        from,
                        to,
                        forwardArriveMessage,
                        nextPointMessage,
                        nextMessagePoint)

                // Stored under both ids so that later back-references resolve to this same
                // instance.
                identity.put(reservedId, result)
                identity.put(id, result)

                return result
            }
        }

        /**
         * Android reads this static field to rebuild the wrapper, and each call starts a fresh
         * identity table.
         */
        @JvmField val CREATOR: Parcelable.Creator<`Arc$$Parcelable`> = object : Parcelable.Creator<`Arc$$Parcelable`> {

            override fun newArray(size: Int): Array<`Arc$$Parcelable`?> = arrayOfNulls(size)

            override fun createFromParcel(source: Parcel): `Arc$$Parcelable` {
                return `Arc$$Parcelable`(read(source, IdentityCollection()))
            }
        }
    }
}
