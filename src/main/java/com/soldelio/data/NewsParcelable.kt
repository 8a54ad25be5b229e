/*
 * Moves a News through an Android Parcel using Parceler's identity scheme. Each object is written
 * once under a fresh integer id, and any later occurrence in the same parcel is written as that id
 * alone. write and read must walk the fields in the same order. CREATOR and writeToParcel each
 * start a new IdentityCollection per parcel. The nested user relation info uses its own
 * Parcelable's read and write, sharing the same collection.
 */
package com.soldelio.data

import android.os.Parcel
import android.os.Parcelable
import org.parceler.IdentityCollection
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

class `News$$Parcelable`
        (private val news: News) : Parcelable, ParcelWrapper<News> {

    override fun getParcel(): News {
        return news
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        write(news, dest, flags, IdentityCollection())
    }

    companion object {

        @JvmStatic
        fun read(parcel: Parcel,
                 identityMap: IdentityCollection): News {
            // The first int is the object's id. An id already in the map means this News was met
            // earlier in the same parcel.
            val __nextId = parcel.readInt()
            val __retId: Int
            if (identityMap.containsKey(__nextId)) {
                // A reserved id belongs to a News that is still being built while the parcel
                // refers back to it, and that cannot be resolved.
                if (identityMap.isReserved(__nextId)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                } else {
                    // The instance already built for that id is returned, so shared references
                    // stay shared after reading.
                    return identityMap.get(__nextId) as News
                }
            } else {
                // A slot is reserved before any field is read and is filled once the News exists.
                __retId = identityMap.reserve()
            }
            // Read in the order write() writes: the constructor arguments, then the seen state.
            val news_id: String? = parcel.readString()
            // These strings, together with the id above, feed the constructor's non-null
            // assertions. A parcel holding null for id, title, body, country or condition
            // therefore throws NullPointerException.
            val news_title: String? = parcel.readString()
            val news_body: String? = parcel.readString()
            val news_country: String? = parcel.readString()
            val news_condition: String? = parcel.readString()
            val news_lastUpdate: Long = parcel.readLong()
            val news_imageURL: String? = parcel.readString()
            val news_parentInstitution: String? = parcel.readString()
            val news_region: String? = parcel.readString()
            val news_city: String? = parcel.readString()
            val news_url: String? = parcel.readString()
            // The count comes first. The list is sized from it, and exactly that many
            // Java-serialized LzProperty values are read.
            val propertiesCount = parcel.readInt()
            val news_properties = ArrayList<LzProperty>(propertiesCount)
            for (i in 0 until propertiesCount) news_properties.add(parcel.readSerializable() as LzProperty)
            // A null list in the parcel becomes an empty list.
            val news_tags: List<String> = parcel.createStringArrayList() ?: emptyList()
            val news_header: Multilanguage? = parcel.readSerializable() as Multilanguage?
            val news_content: Multilanguage? = parcel.readSerializable() as Multilanguage?
            val news = News(id = news_id!!,
                title = news_title!!,
                body = news_body!!,
                country = news_country!!,
                condition = news_condition!!,
                lastUpdate = news_lastUpdate,
                imageURL = news_imageURL,
                parentInstitution = news_parentInstitution,
                region = news_region,
                city = news_city,
                url = news_url,
                properties = news_properties,
                tags = news_tags,
                header = news_header,
                content = news_content)
            // The News is stored under the reserved slot before the user relation info is read, so
            // that slot holds this News rather than a reservation during the nested read.
            identityMap.put(__retId, news)
            news.userRelationInfo = `Notification$UserRelationInfo$$Parcelable`.read(parcel, identityMap)
            // isSeen travels as 1 or 0. Any value other than 1 reads as false.
            news.isSeen = parcel.readInt() == 1
            // The News is also stored under the id read first, so later references to that id
            // resolve to it.
            identityMap.put(__nextId, news)
            return news
        }

        @JvmStatic
        fun write(news: News, dest: Parcel, flags: Int, identityMap: IdentityCollection) {
            // getKey answers -1 for an object not yet in the collection; any other value is the id
            // given at an earlier write.
            val __nextId: Int = identityMap.getKey(news)
            if (__nextId != -1) {
                // A repeat occurrence writes only its id, and read() resolves that id to the same
                // instance.
                dest.writeInt(__nextId)
            } else {
                // put assigns the id that read() takes first. The fields follow in exactly
                // read()'s order.
                dest.writeInt(identityMap.put(news))
                dest.writeString(news.id)
                dest.writeString(news.title)
                dest.writeString(news.body)
                dest.writeString(news.country)
                dest.writeString(news.condition)
                dest.writeLong(news.lastUpdate)
                dest.writeString(news.imageURL)
                dest.writeString(news.parentInstitution)
                dest.writeString(news.region)
                dest.writeString(news.city)
                dest.writeString(news.url)
                // The size is written before the items, so read() knows how many serialized
                // properties follow.
                dest.writeInt(news.properties.size)
                news.properties.forEach { dest.writeSerializable(it) }
                dest.writeStringList(news.tags)
                dest.writeSerializable(news.header)
                dest.writeSerializable(news.content)
                `Notification$UserRelationInfo$$Parcelable`.write(news.userRelationInfo, dest, flags, identityMap)
                dest.writeInt(if (news.isSeen) 1 else 0)
            }
        }

        @JvmField
        val CREATOR: Parcelable.Creator<`News$$Parcelable`> = object : Parcelable.Creator<`News$$Parcelable`> {
            override fun createFromParcel(parcel: Parcel): `News$$Parcelable` {
                // Every top-level parcel is read with a fresh collection, so ids never carry over
                // between parcels.
                return `News$$Parcelable`(read(parcel, IdentityCollection()))
            }

            override fun newArray(size: Int): Array<`News$$Parcelable`?> {
                return arrayOfNulls(size)
            }
        }
    }

}
