/*
 * Models a notification that Jackson fills from JSON and Parceler carries between Android
 * components. Per-user state lives in a nested UserRelationInfo: receivedTime and isSeen read from
 * it and markAsSeen writes to it, while the constructor's receivedTime parameter is only copied
 * into it. A Multilanguage header or content, when present, replaces title or body at
 * construction.
 */
package com.soldelio.data

import android.net.Uri
import com.fasterxml.jackson.annotation.JsonAutoDetect
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.google.firebase.auth.FirebaseAuth
import org.ocpsoft.prettytime.PrettyTime
import java.util.Comparator
import java.util.Date
import java.util.Locale
import org.parceler.Parcel

@Parcel
@JsonAutoDetect(
    getterVisibility = JsonAutoDetect.Visibility.ANY,
    setterVisibility = JsonAutoDetect.Visibility.ANY,
    fieldVisibility = JsonAutoDetect.Visibility.ANY)
@JsonIgnoreProperties(ignoreUnknown = true)
open class Notification constructor(
        var id: String,
        var title: String,
        var body: String,
        val property_id: String?,
        receivedTime: Long,
        val parentInstitution: String? = null,
        @JsonProperty("image")
        val imageURL: String? = null,
        val url: String? = null,
        val header: Multilanguage? = null,
        val content: Multilanguage? = null,
        val region: String? = null,
        val city: String? = null) {

    @JsonIgnoreProperties(ignoreUnknown = true)
    @Parcel
    class UserRelationInfo constructor() {

        @JsonProperty(value = "received_time", defaultValue = "0")
        var receivedTime: Long = 0

        @JsonIgnore
        var notificationId: String? = null

        @JsonProperty(value = "isSeen", defaultValue = "false")
        var isSeen: Boolean = false

        /**
         * When notificationId is null a user must be signed in, or the !! throws
         * NullPointerException.
         */
        override fun hashCode(): Int {
            // Without a notification id, the current user's id is hashed instead
            return (notificationId
                    ?: FirebaseAuth.getInstance().currentUser!!.uid).hashCode()
        }

        override fun equals(other: kotlin.Any?): Boolean {
            // Equality ignores receivedTime and isSeen; two infos with the same notificationId,
            // both null included, are equal.
            return other is UserRelationInfo
                    && notificationId == other.notificationId
        }

    }

    /**
     * Declared before the init block, so it already exists when init copies receivedTime into it.
     */
    @JsonIgnore
    var userRelationInfo = UserRelationInfo()

    init {
        userRelationInfo.receivedTime = receivedTime
        // The header's toString() result overrides the constructor's title; content does the same
        // for body.
        header?.let { title = it.toString() }
        content?.let { body = it.toString() }
    }

    fun getImageUri(): Uri? {
        return if (imageURL != null) Uri.parse(imageURL) else null
    }

    /**
     * Formats the received time relative to now in the device's default locale, such as a few
     * minutes ago.
     */
    fun getPrettyTime(): String {
        val format = PrettyTime(Locale.getDefault())
        return format.format(Date(receivedTime))
    }

    val receivedTime: Long
        get() = userRelationInfo.receivedTime

    open val isSeen: Boolean
        get() = userRelationInfo.isSeen

    open fun markAsSeen() {
        userRelationInfo.isSeen = true
    }

    companion object {
        /**
         * Newest first: with o1 at 100 and o2 at 200, compare(200, 100) is positive, so the 200
         * notification sorts before the 100 one.
         */
        fun getInverseReceivedTimeNotificationComparator(): Comparator<Notification> {
            return Comparator { o1, o2 -> java.lang.Long.compare(o2.receivedTime, o1.receivedTime) }
        }
    }

}
