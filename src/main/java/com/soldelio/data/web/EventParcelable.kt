/*
 * Moves an Event through an Android Parcel by hand in Parceler's wrapper format. write and read
 * must handle the same fields in the same order with the same types, so any change to Event needs
 * matching edits in both. During one write or one read, an IdentityCollection gives each instance
 * an int id. A repeat reference is then written as that id alone and read back as the same object.
 * Android rebuilds the wrapper through CREATOR, which starts reading with a new collection, just
 * as writeToParcel starts writing with one.
 */
package com.soldelio.data.web

import android.os.Parcel
import android.os.Parcelable
import com.soldelio.data.AssistanceConfig
import com.soldelio.data.LzProperty
import com.soldelio.data.Multilanguage
import com.soldelio.data.place.ServicePlaces
import org.parceler.ParcelWrapper
import org.parceler.IdentityCollection
import org.parceler.ParcelerRuntimeException

/**
 * Wraps a single Event; getParcel hands back the wrapped instance.
 */
class `Event$$Parcelable`(private val parcel: Event) : Parcelable, ParcelWrapper<Event> {

    override fun getParcel(): Event {
        return parcel
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Each top-level write starts a new IdentityCollection, so ids in one parcel do not depend
        // on any earlier write.
        write(this.parcel, parcel, flags, IdentityCollection())
    }

    override fun describeContents(): Int {
        // 0 declares no file descriptors among the written contents.
        return 0
    }

    companion object {
        /**
         * Android looks up the CREATOR field by reflection, so it must be a static JvmField even
         * though no Kotlin code references it.
         */
        @Suppress("unused")
        @JvmField val CREATOR: Parcelable.Creator<`Event$$Parcelable`> = object : Parcelable.Creator<`Event$$Parcelable`> {

            override fun newArray(size: Int): Array<`Event$$Parcelable`?> {
                return arrayOfNulls(size)
            }

            override fun createFromParcel(parcel: Parcel): `Event$$Parcelable` {
                // Reading starts with an empty collection, matching the empty one used by
                // writeToParcel.
                return `Event$$Parcelable`(read(parcel, IdentityCollection()))
            }
        }

        @JvmStatic
        fun read(parcel: Parcel, identityMap: IdentityCollection): Event {
            // The first int is always the identity id. It is followed by the full field data only
            // the first time write met that instance.
            val id = parcel.readInt()
            if (identityMap.containsKey(id)) {
                // A reserved id means the Event with that id is still being read, because it is
                // constructed only after all its fields are read. A reference back to it cannot be
                // met, so reading stops.
                if (identityMap.isReserved(id)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                } else {
                    // The instance is already complete, so no field data follows and the same
                    // object is returned.
                    return identityMap.get(id) as Event
                }
            } else {
                // Reserves a slot before the fields are read, so a nested reference to this id is
                // seen as still in progress.
                val realParcel = identityMap.reserve()

                val parcel_id = parcel.readString()
                val parcel_title = parcel.readSerializable() as Multilanguage
                // write always stores the non-null placeId, so a null here would mean the parcel
                // is out of step and would throw here.
                val parcel_placeId = parcel.readString()!!
                // A count of -1 stands for a null list, 0 for an empty list, and n for n
                // serialized entries that follow. For two services the parcel holds 2 and then two
                // objects.
                val servicePlaceCount= parcel.readInt()
                val parcel_servicePlaces: java.util.ArrayList<ServicePlaces>?
                if (servicePlaceCount < 0) parcel_servicePlaces = null
                else {
                    parcel_servicePlaces = java.util.ArrayList(servicePlaceCount)
                    for (aServicePlaceIndex in 0 until servicePlaceCount)
                        parcel_servicePlaces.add(parcel.readSerializable() as ServicePlaces)
                }
                val parcel_startDate = parcel.readLong()
                val parcel_endDate = parcel.readLong()
                // localTimeZone is never null when written, so it is read as non-null.
                val parcel_localTimeZone = parcel.readString()!!
                val parcel_description = parcel.readSerializable() as Multilanguage?
                val parcel_lat = parcel.readDouble()
                val parcel_lng = parcel.readDouble()
                val parcel_radius = parcel.readDouble()
                val scheduleCount= parcel.readInt()
                val parcel_schedule: java.util.ArrayList<ScheduleBlock>?
                if (scheduleCount < 0) parcel_schedule = null
                else {
                    parcel_schedule = java.util.ArrayList(scheduleCount)
                    for (aScheduleIndex in 0 until scheduleCount)
                        parcel_schedule.add(parcel.readSerializable() as ScheduleBlock)
                }
                val parcel_openingHours = parcel.readSerializable() as OpeningHours?
                val parcel_properties = parcel.readSerializable() as LzProperty.List

                // published is stored as an int, and any value other than 1 reads as false.
                val parcel_published = parcel.readInt() == 1

                val parcel_popup= parcel.readSerializable() as PopupInfo?
                val parcel_country= parcel.readString()
                val parcel_headMultimedia= parcel.readSerializable() as Multilanguage?
                val parcel_assistanceConfig= parcel.readSerializable() as AssistanceConfig?
                val parcel_parentInstitution= parcel.readString()
                val parcel_userCreator= parcel.readString()


                // Every field is passed by name, so none of the constructor defaults apply to a
                // parcelled Event.
                val value = Event(
                        id = parcel_id,
                        title = parcel_title,
                        placeId = parcel_placeId,
                        servicePlaces = parcel_servicePlaces,
                        startDate = parcel_startDate,
                        endDate = parcel_endDate,
                        localTimeZone = parcel_localTimeZone,
                        description = parcel_description,
                        lat = parcel_lat,
                        lng = parcel_lng,
                        radius = parcel_radius,
                        schedule = parcel_schedule,
                        openingHours = parcel_openingHours,
                        properties = parcel_properties,
                        published = parcel_published,
                        popup = parcel_popup,
                        country = parcel_country,
                        headMultimedia = parcel_headMultimedia,
                        assistanceConfig = parcel_assistanceConfig,
                        parentInstitution = parcel_parentInstitution,
                        userCreator = parcel_userCreator
                )
                // Fills the slot reserved above with the finished Event.
                identityMap.put(realParcel, value)
                // Also records the id read from the parcel, so later references to it return this
                // instance.
                identityMap.put(id, value)
                return value
            }
        }

        @JvmStatic
        fun write(event: Event, parcel: Parcel, i: Int, identityMap: IdentityCollection) {
            // -1 means this instance has not yet been written in this pass.
            val existingId = identityMap.getKey(event)
            if (existingId != -1) {
                // Only the id is written; read resolves it to the instance it already built.
                parcel.writeInt(existingId)
            } else {
                // put registers the instance and returns its new id. The id is written first so
                // read can tell full data from a reference.
                val real_id = identityMap.put(event)
                parcel.writeInt(real_id)
                parcel.writeString(event.id)
                parcel.writeSerializable(event.title)
                parcel.writeString(event.placeId)
                val tmp_servicePlaces = event.servicePlaces
                if (tmp_servicePlaces == null) {
                    // -1 marks a null list, which read turns back into null rather than an empty
                    // list.
                    parcel.writeInt(-1)
                } else {
                    parcel.writeInt(tmp_servicePlaces.size)
                    for (servicePlace in tmp_servicePlaces) {
                        parcel.writeSerializable(servicePlace)
                    }
                }
                parcel.writeLong(event.startDate)
                parcel.writeLong(event.endDate)
                parcel.writeString(event.localTimeZone)
                parcel.writeSerializable(event.description)
                parcel.writeDouble(event.lat)
                parcel.writeDouble(event.lng)
                parcel.writeDouble(event.radius)
                val tmp_schedule = event.schedule
                if (tmp_schedule == null) {
                    parcel.writeInt(-1)
                } else {
                    parcel.writeInt(tmp_schedule.size)
                    for (scheduleBlock in tmp_schedule) {
                        parcel.writeSerializable(scheduleBlock)
                    }
                }
                parcel.writeSerializable(event.openingHours)
                parcel.writeSerializable(event.properties)

                // The boolean is written as 1 or 0 to match the int read for published.
                parcel.writeInt(if (event.published) 1 else 0)

                parcel.writeSerializable(event.popup)
                parcel.writeString(event.country)
                parcel.writeSerializable(event.headMultimedia)
                parcel.writeSerializable(event.assistanceConfig)
                // The last two strings may be null. Their position at the end must match the order
                // in read.
                parcel.writeString(event.parentInstitution)
                parcel.writeString(event.userCreator)

            }
        }
    }
}
