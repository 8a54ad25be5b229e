package com.soldelio.data.web

import android.os.Parcel
import android.os.Parcelable

import com.soldelio.data.Multilanguage

import lh.a_2
import lh.c_2

import org.parceler.ParcelerRuntimeException

open class `Arc$$Parcelable`(private val arc: Arc): Parcelable, c_2<Arc> {

    override fun getParcel(): Arc {
        return arc;
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        write(arc, dest, flags, a_2())
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        @JvmStatic
        fun write(instance: Arc, dest: Parcel, flags: Int, identity: a_2) {
            // An instance already written is sent only as its id, so shared or cyclic references
            // are not written twice.
            val id = identity.c(instance)
            if (id != -1) {
                dest.writeInt(id)
            } else {
                val newId = identity.e(instance)
                // The id is written before the fields, so the reader meets it first.
                dest.writeInt(newId)
                dest.writeString(instance.parentPlace)
                dest.writeString(instance.from)
                dest.writeString(instance.to)
                dest.writeSerializable(instance.forwardArriveMessage)
                dest.writeSerializable(instance.nextPointMessage)
                // Fields must be read back in exactly this order.
                `MessagePoint$$Parcelable`.write(instance.nextMessagePoint, dest, flags, identity)
            }
        }

        @JvmStatic
        fun read(source: Parcel, identity: a_2): Arc {

            val id = source.readInt()

            // A known id means the instance was read before; it is returned instead of reading
            // fields.
            if (identity.a(id)) {
                // The id being known but not yet built signals a reference loop that cannot be
                // resolved.
                if (identity.d(id)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                } else {
                    return identity.b<Any>(id) as Arc
                }
            } else {
                val reservedId = identity.g()

                // The three string fields are non-null in Arc, so a null here throws.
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

                // The result is stored under both the reserved id and the written id so later
                // references to either resolve to it.
                identity.f(reservedId, result)
                identity.f(id, result)

                return result
            }
        }

        @JvmField val CREATOR: Parcelable.Creator<`Arc$$Parcelable`> = object : Parcelable.Creator<`Arc$$Parcelable`> {

            override fun newArray(size: Int): Array<`Arc$$Parcelable`?> = arrayOfNulls(size)

            override fun createFromParcel(source: Parcel): `Arc$$Parcelable` {
                return `Arc$$Parcelable`(read(source, a_2()))
            }
        }
    }
}
