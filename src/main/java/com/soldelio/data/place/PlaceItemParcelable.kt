/*
 * Writes a PlaceItem into an Android Parcel and rebuilds it field by field, wrapping it so it can
 * travel as a Parcelable. read and write must handle the same fields in exactly the same order and
 * encoding. Nullable lists are sent as a size of -1, or as the count followed by the elements. An
 * IdentityCollection gives each instance a key, so an item written twice in one parcel is sent
 * once and read back as the same object. CREATOR starts each read with a fresh collection, and
 * writeToParcel does the same for each write.
 */
package com.soldelio.data.place

import android.os.Parcel
import android.os.Parcelable

import com.soldelio.data.AssistanceConfig
import com.soldelio.data.IndoorMap
import com.soldelio.data.InnerFloor
import com.soldelio.data.LzProperty
import com.soldelio.data.Multilanguage
import com.soldelio.data.web.OpeningHours
import com.soldelio.data.web.PopupInfo
import com.soldelio.data.web.ScheduleBlock

import org.parceler.ParcelWrapper

import org.parceler.ParcelerRuntimeException

@Suppress("ParcelClassVisibility")
class `PlaceItem$$Parcelable`(item: PlaceItem): Parcelable, ParcelWrapper<PlaceItem> {
    private var placeItem: PlaceItem = item

    override fun getParcel(): PlaceItem {
        return placeItem
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A new IdentityCollection per call means repeated instances are shared only within this
        // one parcel.
        write(placeItem, parcel, flags, org.parceler.IdentityCollection())
    }

    override fun describeContents(): Int {
        // 0 reports that the parcel carries no file descriptors.
        return 0
    }


    companion object {
        @JvmField val CREATOR: Parcelable.Creator<`PlaceItem$$Parcelable`> = object : Parcelable.Creator<`PlaceItem$$Parcelable`> {
            override fun createFromParcel(parcel: Parcel): `PlaceItem$$Parcelable` {
                // Reads the whole item with a fresh identity collection, matching writeToParcel.
                return `PlaceItem$$Parcelable`(read(parcel, org.parceler.IdentityCollection()))
            }
            override fun newArray(size: Int): Array<`PlaceItem$$Parcelable`?> {
                return arrayOfNulls(size)
            }
        }

        @JvmStatic
        fun read(parcel: Parcel, identities: org.parceler.IdentityCollection): PlaceItem {
            // The first int is the key write assigned; a key already known means this instance was
            // read earlier, so that object is returned.
            val identity = parcel.readInt()
            if (identities.containsKey(identity)) {
                // A key that is reserved but not yet filled belongs to an item still being built,
                // so reading it again would loop.
                if (identities.isReserved(identity)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building " +
                        "Parcelable and deseralization cannot continue.  This error is most " +
                        "likely due to using @ParcelConstructor or @ParcelFactory.")
                }
                return identities.get(identity) as PlaceItem
            }
            // Reserves a slot before any field is read, so a reference back to this item met
            // during field reading is detected as a loop.
            val reservation = identities.reserve()
            val id = parcel.readString()
            val externalId = parcel.readString()
            val latitude = parcel.readDouble()
            val longitude = parcel.readDouble()
            // write stores these from non-null properties, so a null here means the parcel was
            // written with a different field order.
            val generalCategory = parcel.readString()!!
            val category = parcel.readString()!!
            // _name travels as a Serializable, as write sends it.
            val name = parcel.readSerializable() as Multilanguage
            val localizedCategory = parcel.readString()!!
            val address = parcel.readString()
            val source = parcel.readString()!!
            val summary = parcel.readSerializable() as Multilanguage?
            val userDescription = parcel.readString()!!
            val parentType = parcel.readString()
            val parentId = parcel.readString()
            val parentInstitution = parcel.readString()
            // Booleans travel as ints, where 1 means true and any other value false.
            val hasBeacons = parcel.readInt() == 1
            val hasMessagePoints = parcel.readInt() == 1
            // -1 marks a null list; otherwise, for example, 2 is followed by exactly two
            // serialized ServicePlaces.
            val servicePlacesSize = parcel.readInt()
            val servicePlaces: ArrayList<ServicePlaces>?
            if (servicePlacesSize < 0) {
                servicePlaces = null
            } else {
                servicePlaces = ArrayList(servicePlacesSize)
                for (i in 0 until servicePlacesSize) {
                    servicePlaces.add(parcel.readSerializable() as ServicePlaces)
                }
            }
            val scheduleSize = parcel.readInt()
            val schedule: ArrayList<ScheduleBlock>?
            if (scheduleSize < 0) {
                schedule = null
            } else {
                schedule = ArrayList(scheduleSize)
                for (i in 0 until scheduleSize) {
                    schedule.add(parcel.readSerializable() as ScheduleBlock)
                }
            }
            val scheduleTimezone = parcel.readString()
            // The cast is non-null because write always sends the non-null explorationAttributes.
            val explorationAttributes = parcel.readSerializable() as ExplorationAttributes
            val showCategory = parcel.readInt() == 1
            val userAttribute = parcel.readString()!!
            val headMultimedia = parcel.readSerializable() as Multilanguage?
            val verifiedUntil = parcel.readLong()
            val openingHours = parcel.readSerializable() as OpeningHours?
            val favouriteHint = parcel.readInt() == 1
            val innerFloors = parcel.readSerializable() as InnerFloor.Dict
            val indoorMaps = parcel.readSerializable() as IndoorMap.Dict
            val inFloorSize = parcel.readInt()
            val inFloor: ArrayList<String>?
            if (inFloorSize < 0) {
                inFloor = null
            } else {
                inFloor = ArrayList(inFloorSize)
                for (i in 0 until inFloorSize) {
                    inFloor.add(parcel.readString()!!)
                }
            }
            // May be null, since the field is nullable and writeString accepts null.
            val indoorOutdoorString = parcel.readString()
            val showIndoorMaps = parcel.readInt() == 1
            val popup = parcel.readSerializable() as PopupInfo?
            val relatedPlacesSize = parcel.readInt()
            val relatedPlaces: ArrayList<String>?
            if (relatedPlacesSize < 0) {
                relatedPlaces = null
            } else {
                relatedPlaces = ArrayList(relatedPlacesSize)
                for (i in 0 until relatedPlacesSize) {
                    relatedPlaces.add(parcel.readString()!!)
                }
            }
            val relatedPlacesTitle = parcel.readSerializable() as Multilanguage?
            val customCapabilitiesLabel = parcel.readSerializable() as Multilanguage?
            val polygonsSize = parcel.readInt()
            val polygons: ArrayList<String>?
            if (polygonsSize < 0) {
                polygons = null
            } else {
                polygons = ArrayList(polygonsSize)
                for (i in 0 until polygonsSize) {
                    polygons.add(parcel.readString()!!)
                }
            }
            // The stored value is passed to the constructor, and init replaces it only if it is
            // exactly -1.0.
            val radius = parcel.readDouble()
            val hasExploration = parcel.readInt() == 1
            val announceExternalPlaces: Boolean?
            if (parcel.readInt() < 0) {
                announceExternalPlaces = null
            } else {
                announceExternalPlaces = parcel.readInt() == 1
            }
            val assistanceConfig = parcel.readSerializable() as AssistanceConfig?
            val serviceCategoryNamesSize = parcel.readInt()
            val serviceCategoryNames: ArrayList<String>?
            if (serviceCategoryNamesSize < 0) {
                serviceCategoryNames = null
            } else {
                serviceCategoryNames = ArrayList(serviceCategoryNamesSize)
                for (i in 0 until serviceCategoryNamesSize) {
                    serviceCategoryNames.add(parcel.readString()!!)
                }
            }
            val accessibleRoutes = parcel.readInt() == 1
            val accessibleWithCompass = parcel.readInt() == 1
            val tagsSize = parcel.readInt()
            val tags: ArrayList<String>?
            if (tagsSize < 0) {
                tags = null
            } else {
                tags = ArrayList(tagsSize)
                for (i in 0 until tagsSize) {
                    tags.add(parcel.readString()!!)
                }
            }
            // Arguments are positional and must follow PlaceItem's parameter order. inFloor,
            // relatedPlaces and serviceCategoryNames are non-null in PlaceItem, and write always
            // sends a size for them.
            val item = PlaceItem(id, externalId, latitude, longitude, generalCategory, category, name,
                localizedCategory, address, source, summary, userDescription, parentType, parentId,
                parentInstitution, hasBeacons, hasMessagePoints, servicePlaces, schedule, scheduleTimezone,
                explorationAttributes, showCategory, userAttribute, headMultimedia, verifiedUntil, openingHours,
                favouriteHint, innerFloors, indoorMaps, inFloor!!, indoorOutdoorString, showIndoorMaps, popup,
                relatedPlaces!!, relatedPlacesTitle, customCapabilitiesLabel, polygons, radius, hasExploration,
                announceExternalPlaces, assistanceConfig, serviceCategoryNames!!, accessibleRoutes,
                accessibleWithCompass, tags)
            // Fills the reserved slot so the item can be resolved while properties is read.
            identities.put(reservation, item)
            // properties is not a constructor parameter, so it is set only after construction, in
            // the same last position write uses.
            item.properties = parcel.readSerializable() as LzProperty.List?
            identities.put(identity, item)
            return item
        }

        @JvmStatic
        fun write(item: PlaceItem, parcel: Parcel, flags: Int, identities: org.parceler.IdentityCollection) {
            // getKey gives -1 for an item not yet written.
            val identity = identities.getKey(item)
            if (identity != -1) {
                // An item already written is sent only as its key, which read answers by returning
                // the earlier object.
                parcel.writeInt(identity)
                return
            }

            // put registers the item and returns its new key, which must come first because read
            // starts with it.
            parcel.writeInt(identities.put(item))
            parcel.writeString(item.id)
            parcel.writeString(item.externalId)
            parcel.writeDouble(item.latitude)
            parcel.writeDouble(item.longitude)
            parcel.writeString(item.generalCategory)
            parcel.writeString(item.category)
            parcel.writeSerializable(item._name)
            parcel.writeString(item.localizedCategory)
            parcel.writeString(item.address)
            parcel.writeString(item.source)
            parcel.writeSerializable(item._summary)
            parcel.writeString(item.userDescription)
            parcel.writeString(item.parentType)
            parcel.writeString(item.parentId)
            parcel.writeString(item.parentInstitution)
            parcel.writeInt(if (item.hasBeacons) 1 else 0)
            parcel.writeInt(if (item.hasMessagePoints) 1 else 0)
            // -1 stands for a null list; otherwise the size comes first, so read knows how many
            // elements follow.
            if (item.servicePlaces == null) {
                parcel.writeInt(-1)
            } else {
                parcel.writeInt(item.servicePlaces!!.size)
                for (servicePlace in item.servicePlaces!!) {
                    parcel.writeSerializable(servicePlace)
                }
            }
            if (item.schedule == null) {
                parcel.writeInt(-1)
            } else {
                parcel.writeInt(item.schedule!!.size)
                for (schedule in item.schedule!!) {
                    parcel.writeSerializable(schedule)
                }
            }
            // Nullable strings go straight to writeString, which also carries null.
            parcel.writeString(item.scheduleTimezone)
            parcel.writeSerializable(item.explorationAttributes)
            parcel.writeInt(if (item.showCategory) 1 else 0)
            parcel.writeString(item.userAttribute)
            parcel.writeSerializable(item.headMultimedia)
            parcel.writeLong(item.verifiedUntil)
            parcel.writeSerializable(item.openingHours)
            parcel.writeInt(if (item.favouriteHint) 1 else 0)
            parcel.writeSerializable(item.innerFloors)
            parcel.writeSerializable(item.indoorMaps)
            // inFloor has a non-null type, so only the size branch runs.
            if (item.inFloor == null) {
                parcel.writeInt(-1)
            } else {
                parcel.writeInt(item.inFloor.size)
                for (str in item.inFloor) {
                    parcel.writeString(str)
                }
            }
            parcel.writeString(item.indoorOutdoorString)
            parcel.writeInt(if (item.showIndoorMaps) 1 else 0)
            parcel.writeSerializable(item.popup)
            if (item.relatedPlaces == null) {
                parcel.writeInt(-1)
            } else {
                parcel.writeInt(item.relatedPlaces!!.size)
                for (str2 in item.relatedPlaces!!) {
                    parcel.writeString(str2)
                }
            }
            parcel.writeSerializable(item.relatedPlacesTitle)
            parcel.writeSerializable(item.customCapabilitiesLabel)
            if (item.polygons == null) {
                parcel.writeInt(-1)
            } else {
                parcel.writeInt(item.polygons!!.size)
                for (str3 in item.polygons!!) {
                    parcel.writeString(str3)
                }
            }
            parcel.writeDouble(item.radius)
            parcel.writeInt(if (item.hasExploration) 1 else 0)
            // Two ints when present and one when null, matching the flag read checks first.
            if (item.announceExternalPlaces == null) {
                parcel.writeInt(-1)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(if (item.announceExternalPlaces!!) 1 else 0)
            }
            parcel.writeSerializable(item.assistanceConfig)
            // serviceCategoryNames has a non-null type, so the -1 branch is not taken.
            if (item.serviceCategoryNames == null) {
                parcel.writeInt(-1)
            } else {
                parcel.writeInt(item.serviceCategoryNames.size)
                for (str4 in item.serviceCategoryNames!!) {
                    parcel.writeString(str4)
                }
            }
            parcel.writeInt(if (item.accessibleRoutes) 1 else 0)
            parcel.writeInt(if (item.accessibleWithCompass) 1 else 0)
            if (item.tags == null) {
                parcel.writeInt(-1)
            } else {
                parcel.writeInt(item.tags!!.size)
                for (str5 in item.tags!!) {
                    parcel.writeString(str5)
                }
            }
            // Read through the getter, which turns a null field into an empty list, so read always
            // gets a non-null list back.
            parcel.writeSerializable(item.properties)
        }
    }
}
