/*
 * Reads news items from /news and records, per signed-in user, which ones were seen under the
 * user's news node. NewsLoader listens to all news for one country and converts and filters them
 * on its background thread. It then marks each item as seen or not from a process-wide cache. When
 * that cache is empty, it instead reads the user's node once, writing false for items with no
 * entry. NewsLoaderById streams a single item. setNewsAsSeen writes the seen flag to the database,
 * the cache and the item itself.
 */
package com.soldelio.lib.databasehelper

import android.content.Context
import com.fasterxml.jackson.core.type.TypeReference
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import com.soldelio.data.News
import com.soldelio.lib.parsing.LzObjectMapper
import timber.log.Timber
import java.util.HashMap
import java.util.Locale

class NewsHelper(private val firebaseDatabaseHelper: FirebaseDatabaseHelper) {

    private val newsRef: DatabaseReference
        get() = firebaseDatabaseHelper.db.getReference(PATH_NEWS)

    /**
     * Built from the current user's path, e.g. /users/abc/news, and rebuilt on each access.
     */
    private val userNewsInfoRef: DatabaseReference
        get() = firebaseDatabaseHelper.db.getReference(firebaseDatabaseHelper.userPath + "/news")

    fun loader(context: Context, countryCode: String): NewsLoader {
        return NewsLoader(newsRef, context, countryCode, userNewsInfoRef)
    }

    fun loaderById(id: String): NewsLoaderById {
        return NewsLoaderById(newsRef, id)
    }

    class NewsLoader internal constructor(
        pointers: DatabaseReference,
        private val context: Context,
        private val countryCode: String,
        private val userNewsInfoRef: DatabaseReference
    ) :
        FirebaseDatabaseHelper.ItemListLoader<News>(pointers) {

        /**
         * Keeps only news whose country child equals the uppercased code, e.g. de becomes DE;
         * Locale.US keeps the case mapping independent of the device language.
         */
        override fun customizeQuery(ref: DatabaseReference): Query {
            return ref.orderByChild("country").equalTo(countryCode.uppercase(Locale.US))
        }

        @Suppress("UNCHECKED_CAST")
        override fun processDataSnapshot(dataSnapshot: DataSnapshot) {
            // No matching news, or a node without children, yields an empty list rather than null.
            if (!dataSnapshot.exists() || !dataSnapshot.hasChildren()) {
                listener.onObjectLoaded(listOf())
                return
            }
            val mapper = LzObjectMapper.instance
            // Each child's map gets its key as id; children that are not maps or fail conversion
            // are dropped instead of failing the whole list.
            val infoMaps = dataSnapshot.children.mapNotNull { child ->
                (child.value as? Map<String?,Any?>)?.plus("id" to child.key)?.let { infoMap ->
                    try {
                        mapper.convertValue<News>(infoMap.toMap(), News::class.java)
                    } catch (e: IllegalArgumentException) {
                        Timber.d(e, "ItemListLoader: couldn't transform to map")
                        null
                    }
                }
            }

            // keep only news updated within roughly the last year
            val validNews = infoMaps
                .filter { news ->
                    news?.isValidNew(context)!!
                            && news.lastUpdate!! >= System.currentTimeMillis() - 31556926000L
                }.toList()

            // The cache is shared by every NewsLoader in the process; when it has entries, the
            // user's node is not read.
            val localUserInfoMap = userNewsInfo
            if (localUserInfoMap.isNotEmpty()) {

                validNews.forEach { news ->
                    val seen = localUserInfoMap[news.id]
                    seen?.let {
                        news.isSeen = it
                    } ?: run {
                        // Items without a cache entry get false written in the database; the cache
                        // is not updated here and isSeen is left unchanged.
                        userNewsInfoRef.child(news.id!!).setValue(false)
                    }
                }
                listener.onObjectLoaded(validNews)
            } else {
                // With an empty cache, the list is delivered only after this single read has set
                // isSeen per item and written false for items with no entry.
                userNewsInfoRef.addListenerForSingleValueEvent(object : ValueEventListener {

                    override fun onDataChange(snapshot: DataSnapshot) {

                        validNews.forEach { news ->
                            snapshot.child(news.id!!).let { child ->
                                if (child.exists()) {
                                    // A stored value that is not a Boolean counts as not seen.
                                    val seen = child.value as? Boolean ?: false
                                    news.isSeen = seen
                                } else {
                                    child.ref.setValue(false)
                                }

                            }
                        }

                        // Every child of the user's node goes into the cache, including items
                        // filtered out above, with non-Boolean values stored as false.
                        synchronized(userNewsInfo) {
                            userNewsInfo.putAll(snapshot.children.map { dataSnapshot ->
                                val key = dataSnapshot.key
                                val value = (dataSnapshot.value as? Boolean) ?: false
                                key!! to value
                            }
                            )
                        }
                        listener.onObjectLoaded(validNews)
                    }

                    // A failed read is only logged; no list is delivered for this snapshot.
                    override fun onCancelled(error: DatabaseError) {
                        Timber.e("ItemListLoader: " + error.message)
                    }
                })

            }
        }

        companion object {
            /**
             * Kept in the companion, so it outlives any single loader and is keyed by news id
             * only, not by user.
             */
            val userNewsInfo: HashMap<String, Boolean> = HashMap()
        }
    }

    class NewsLoaderById internal constructor(newsRef: DatabaseReference, id: String) :
        FirebaseDatabaseHelper.ItemLoader<News>(newsRef.child(id)) {

        /**
         * A missing or malformed item is reported as null.
         */
        override fun processDataSnapshot(dataSnapshot: DataSnapshot) {
            // The id comes from the snapshot key, e.g. /news/n1 gives id n1, replacing any id
            // stored in the map.
            val mapper = LzObjectMapper.instance

            (dataSnapshot.value as? Map<String?,Any?>)?.toMutableMap()?.let { infoMap ->
                infoMap["id"] = dataSnapshot.key
                try {
                    val news = mapper.convertValue(infoMap,
                        object : TypeReference<News>() {})
                    listener.onObjectLoaded(news)
                } catch (e: IllegalArgumentException) {
                    listener.onObjectLoaded(null)
                }
            } ?: listener.onObjectLoaded(null)
        }
    }

    interface EventListener : ObjectListener<News>


    /**
     * Updates the database, the shared cache and the object, so later NewsLoader runs that use the
     * cache report this item as seen.
     */
    fun setNewsAsSeen(news: News) {
        userNewsInfoRef.child(news.id!!).setValue(true)
        NewsLoader.userNewsInfo[news.id!!] = true
        news.isSeen = true
    }

    companion object {
        private const val PATH_NEWS = "/news"
    }
}
