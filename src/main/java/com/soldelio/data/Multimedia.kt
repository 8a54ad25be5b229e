/*
 * Describes one media item by its kind and location, and turns pictures into Glide requests.
 * urlType is worked out once from filename and url. loadWith then picks a loader by kind and
 * location: a plain web load, a Firebase Storage reference, or a protected request that needs a
 * connections manager, API, institution and place. loadSingleById reads one item from the Realtime
 * Database node multimedia/<id> and maps it with Jackson.
 */
package com.soldelio.data

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonValue
import com.fasterxml.jackson.module.kotlin.convertValue
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.storage.FirebaseStorage
import com.soldelio.lib.glide.GlideApp
import com.soldelio.lib.glide.GlideRequest
import com.soldelio.lib.glide.ProtectedResourceRequest
import com.soldelio.lib.parsing.LzObjectMapper
import com.soldelio.network.ConnectionsManager
import com.soldelio.network.LzFirebaseApi
import durdinapps.rxfirebase2.RxFirebaseDatabase.observeSingleValueEvent
import io.reactivex.rxjava3.core.Maybe
import java.io.Serializable

@JsonIgnoreProperties
class Multimedia(
    val type: MultimediaType,
    val filename: String? = null,
    val url: String? = null
) : Serializable {

    enum class MultimediaType {
        PICTURE,
        VIDEO,
        AUDIO,
        UNKNOWN;

        companion object {
            @JvmStatic
            @JsonCreator
            fun fromJson(type: String): MultimediaType {
                return when (type.lowercase()) {
                    "picture" -> PICTURE
                    "video" -> VIDEO
                    "audio" -> AUDIO
                    else -> UNKNOWN
                }
            }
        }

        @JsonValue
        fun toJson() = name.lowercase()
    }

    enum class MultimediaUrlType {
        HTTP,
        STORAGE,
        UNKNOWN
    }

    val urlType by lazy {
        // Priority of urlType
        var urlType = MultimediaUrlType.UNKNOWN
        if (filename != null) {
            urlType = MultimediaUrlType.STORAGE
        }

        if (url != null) {
            when (Uri.parse(url).scheme) {
                "http", "https" -> urlType = MultimediaUrlType.HTTP
                "gs" -> urlType = MultimediaUrlType.STORAGE
            }
        }
        urlType
    }

    /**
     * Returns a Glide Request with the Picture, or null when it can't be resolved.
     * Only fetches if the incoming type is a picture.
     */
    fun loadWith(
        context: Context,
        connectionsManager: ConnectionsManager? = null,
        lzApi: LzFirebaseApi? = null,
        institutionId: String? = null,
        placeId: String? = null
    ): GlideRequest<Drawable>? {
        // Created before the type check, so a Glide request manager is obtained even when null is
        // returned.
        val request = GlideApp.with(context)
        when (type) {
            MultimediaType.UNKNOWN ->
                return null
            MultimediaType.PICTURE -> {
                when (urlType) {
                    MultimediaUrlType.UNKNOWN -> return null
                    MultimediaUrlType.HTTP -> return request.load(url)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                    MultimediaUrlType.STORAGE -> {
                        if (url?.startsWith("gs://") == true) {
                            return request.load(FirebaseStorage.getInstance().getReferenceFromUrl(url!!))
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                        } else {
                            // The protected path needs all four context values; if any is missing,
                            // no request is built.
                            if (connectionsManager == null || lzApi == null || institutionId == null || placeId == null) {
                                return null
                            }
                            return request.load(
                                ProtectedResourceRequest(
                                    ProtectedResourceFilename(filename!!),
                                    connectionsManager,
                                    lzApi,
                                    institutionId,
                                    placeId
                                )
                            )
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                        }
                    }
                }
            }
            MultimediaType.AUDIO -> {
                //TODO: Not Supported
                return null
            }
            MultimediaType.VIDEO -> {
                //TODO: Not Supported
                return null
            }
        }
    }


    companion object {
        fun loadSingleById(id: String): Maybe<Multimedia> {
            // An empty id would reference the whole multimedia node, so it short-circuits to an
            // empty Maybe.
            if (id.isEmpty()) {
                return Maybe.empty()
            }
            // Reads the node once and converts its raw value into a Multimedia with the shared
            // Jackson mapper.
            return observeSingleValueEvent(FirebaseDatabase.getInstance().getReference("multimedia/$id")) { dataSnapshot ->
                LzObjectMapper.instance.convertValue<Multimedia>(dataSnapshot.value!!)
            }
        }
    }
}
