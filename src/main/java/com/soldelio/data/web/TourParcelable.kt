/*
 * Lets a Tour travel through an Android Parcel. write emits the fields in a fixed order and read
 * consumes them in exactly that order, so a field added or moved in one must be matched in the
 * other. An IdentityCollection is threaded through both sides and through the nested MessagePoint
 * and Arc writers and readers. An instance already seen is therefore written as its integer key
 * alone, and read returns the object already built for that key. CREATOR starts a fresh collection
 * for each parcel.
 */
package com.soldelio.data.web

import android.os.Parcel
import android.os.Parcelable

import com.soldelio.data.Multilanguage
import com.soldelio.data.place.Place

import org.parceler.IdentityCollection
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

class `Tour$$Parcelable`(private val tour: Tour) : Parcelable, ParcelWrapper<Tour> {
    override fun getParcel(): Tour {
        return tour
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * A new IdentityCollection per top-level write means keys are only shared within this one
     * parcel.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) { write(tour, dest, flags, IdentityCollection()) }

    companion object {
        @JvmStatic
        fun write(input: Tour, parcel: Parcel, flags: Int, repo: IdentityCollection) {
            // A tour already in repo is written as just its key; read then finds that key and
            // returns the existing object.
            val identity = repo.getKey(input)
            if (identity != -1) {
                parcel.writeInt(identity)
                return
            }
            // The key from put is written first, and read registers the rebuilt tour under this
            // same value.
            parcel.writeInt(repo.put(input))
            parcel.writeString(input.id)
            // Each list is written as its size followed by its elements; because the lists are
            // non-null, the size written here is never negative.
            parcel.writeInt(input.arcsList.size)
            for (arcId in input.arcsList) {
                parcel.writeString(arcId)
            }
            parcel.writeInt(input.placesList.size)
            for (placeId in input.placesList) {
                parcel.writeString(placeId)
            }
            parcel.writeString(input.parentPlace)
            parcel.writeSerializable(input.title)
            parcel.writeSerializable(input.description)
            // For example, a duration of 45 is written as 1 then 45, and a null duration as a
            // single -1.
            if (input.duration == null) {
                parcel.writeInt(-1)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(input.duration)
            }
            // title, description and this field go through Java serialization rather than repo, so
            // each is written in full every time.
            parcel.writeSerializable(input.parentPlaceInstance)
            // The same repo is passed down so that nested writers can share identities with this
            // tour.
            `MessagePoint$$Parcelable`.write(input.firstPoint, parcel, flags, repo)
            parcel.writeInt(input.arcs.size)
            for (arc in input.arcs) {
                `Arc$$Parcelable`.write(arc, parcel, flags, repo)
            }
        }

        @JvmStatic
        fun read(parcel: Parcel, repo: IdentityCollection): Tour {
            // The first int is always the key that write recorded, whether or not a full body
            // follows it.
            val identity = parcel.readInt()
            when {
                repo.containsKey(identity) -> {
                    // A reserved key means this tour's own read has not finished and something
                    // inside it refers back to it. No finished object can be returned then, so
                    // reading stops.
                    if (repo.isReserved(identity)) {
                        throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                    }
                    return repo.get<Any>(identity) as Tour
                }
                else -> {
                    // The reservation is taken before any field is read, so a nested read that
                    // reaches this tour again hits the check above.
                    val reservation = repo.reserve()
                    var id: String?
                    val arcsListSize: Int
                    var arcsList: MutableList<String>?
                    val placesList: MutableList<String>?
                    var parentPlace: String
                    val title: Multilanguage?
                    val durationFlag: Int
                    val description: Multilanguage?
                    val duration: Int?
                    val parentPlaceInstance: Place?
                    var firstPoint: MessagePoint?
                    val arcsSize: Int
                    val arcs: MutableList<Arc>?
                    id = parcel.readString()
                    arcsListSize = parcel.readInt()
                    // A negative size gives null here.
                    arcsList = when {
                        arcsListSize < 0 -> null
                        else -> ArrayList<String>(arcsListSize).apply { for (i in 0 until arcsListSize) { add(parcel.readString()!!) } }
                    }

                    val placesListSize = parcel.readInt()
                    placesList = when {
                        placesListSize < 0 -> null
                        else -> ArrayList<String>(placesListSize).apply { for (i in 0 until placesListSize) { add(parcel.readString()!!) } }
                    }

                    // parentPlace is non-null in Tour, so a null string here throws.
                    parentPlace = parcel.readString()!!
                    title = parcel.readSerializable() as Multilanguage?
                    description = parcel.readSerializable() as Multilanguage?
                    // A negative flag means no duration value follows
                    durationFlag = parcel.readInt()
                    duration = when {
                        durationFlag < 0 -> null
                        else -> parcel.readInt()
                    }

                    parentPlaceInstance = parcel.readSerializable() as Place?
                    firstPoint = `MessagePoint$$Parcelable`.read(parcel, repo)
                    arcsSize = parcel.readInt()
                    arcs = when {
                        arcsSize < 0 -> null
                        else -> ArrayList<Arc>(arcsSize).apply { for (i in 0 until arcsSize) { add(`Arc$$Parcelable`.read(parcel, repo)) } }
                    }

                    // The Tour can only be built after every field has been read, because all of
                    // them go to its constructor.
                    val tour = Tour(id, arcsList!!, placesList!!, parentPlace, title, description, duration, parentPlaceInstance, firstPoint, arcs!!)
                    // The tour is stored under both the reservation and the key that write
                    // recorded, which clears the reserved state so later references resolve to
                    // this object.
                    repo.put(reservation, tour as Any)
                    repo.put(identity, tour as Any)
                    return tour
                }
            }
        }

        @JvmField val CREATOR: Parcelable.Creator<`Tour$$Parcelable`> = object : Parcelable.Creator<`Tour$$Parcelable`> {
            override fun createFromParcel(source: Parcel): `Tour$$Parcelable` {
                // Each parcel is read with its own empty IdentityCollection, matching the fresh
                // one used in writeToParcel.
                return `Tour$$Parcelable`(read(source, IdentityCollection()))
            }

            override fun newArray(size: Int): Array<`Tour$$Parcelable`?> {
                return arrayOfNulls(size)
            }
        }
    }
}
