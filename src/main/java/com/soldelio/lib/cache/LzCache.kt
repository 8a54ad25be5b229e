/*
 * Serves Firebase Realtime Database data to the app through Guava loading caches held in one
 * companion object, plus a popup cooldown kept in preferences. Events and custom categories are
 * read once per requested list type and kept as cached Singles; a failed read evicts its key so
 * the next lookup reads again. Live caches created by createObjectCache and createObjectListCache
 * attach a value listener per key and push every snapshot into a one-slot ReplaySubject, so late
 * subscribers get the latest value. Evicting a key detaches its listener and disposes the
 * disposables kept for it. The listener factories convert snapshots with LzObjectMapper and emit
 * absent or an empty list on cancellation or failed conversion rather than an error.
 */
package com.soldelio.lib.cache

import android.content.Context
import com.fasterxml.jackson.core.type.TypeReference
import com.google.common.base.Optional
import com.google.common.cache.CacheBuilder
import com.google.common.cache.CacheLoader
import com.google.common.cache.LoadingCache
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.soldelio.data.place.CustomCategory
import com.soldelio.data.web.Arc
import com.soldelio.data.web.Event
import com.soldelio.data.web.GeoPoint
import com.soldelio.data.web.Institution
import com.soldelio.data.web.MessagePoint
import com.soldelio.data.place.Place
import com.soldelio.data.place.PlaceItem
import com.soldelio.lib.LzPreferences
import com.soldelio.lib.exploration.announce.plugin.MessagePointPlugin.FromToParentPlace
import com.soldelio.lib.parsing.LzObjectMapper
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.subjects.ReplaySubject
import io.reactivex.rxjava3.subjects.Subject
import java.lang.reflect.Type
import java.util.concurrent.RejectedExecutionException
import timber.log.Timber

/**
 * Has no instance state: every cache and helper lives in the companion object, so each cache is
 * one process-wide instance that all callers share.
 */
class LzCache {
    companion object {
        var arcListListenerDisposable: Disposable? = null

        /**
         * True while fewer than the remote-config cooldown milliseconds have passed since
         * savePopupLastTime last ran for this id. Example: cooldown 60000, stored 1000000, now
         * 1030000 gives 30000 < 60000, so true; at now 1070000 it gives 70000, so false. A
         * cooldown of 0 gives false unless the clock has moved backward.
         */
        fun isPopupCooldownNotReady(context: Context, popupPlaceId: String): Boolean {
            val storedTimeWaitDuration =
                FirebaseRemoteConfig.getInstance()
                    .getLong("place_popup_cooldown_time_ms")
            // Defaults to 0 when the id was never saved, so the elapsed time is the whole epoch
            // time and the check is false for any realistic cooldown.
            val lastTime =
                LzPreferences(context).cachedValues.getLong(popupPlaceId, 0L)

            return (System.currentTimeMillis() - lastTime) <
                    storedTimeWaitDuration
        }

        /**
         * Writes under the same popup id key that isPopupCooldownNotReady reads; apply() updates
         * the in-memory values at once and writes to disk in the background.
         */
        fun savePopupLastTime(context: Context, popupPlaceId: String) {
            LzPreferences(context).cachedValues.edit().putLong(
                popupPlaceId,
                System.currentTimeMillis()
            ).apply()
        }

        /**
         * All events, keyed by the list type to read them as; loaded once and kept, unless loading
         * fails.
         */
        val cachedEvents: LoadingCache<Type, Single<List<Event>>> by lazy {
            // Each child of "events" becomes a map of its own fields plus "id" set to the child
            // key, which is then converted to the list type given as the cache key.
            createTypedListCache<Event>("events") { snapshot -> snapshot.children.map { keyedValue(it) } }
        }

        /**
         * The custom categories of every country ("context/customGeneralCategory/{country}/{id}").
         */
        val cachedCustomCategories: LoadingCache<Type, Single<List<CustomCategory>>> by lazy {
            // Walks two levels, country then category, and seeds each entry with "country" from
            // the parent key. Example: context/customGeneralCategory/FR/abc = {name: "x"} becomes
            // {country: "FR", name: "x", id: "abc"}; a category that has its own country field
            // keeps that value instead.
            createTypedListCache<CustomCategory>("context/customGeneralCategory") { snapshot ->
                snapshot.children.flatMap { country -> country.children.map { keyedValue(it, "country" to country.key) } }
            }
        }

        /**
         * Precedence runs defaults, then the snapshot's own fields, then "id", so the node key
         * always overrides any stored "id" field. A value that is not a map, including null, adds
         * nothing, leaving only the defaults and the id.
         */
        private fun keyedValue(snapshot: DataSnapshot, vararg defaults: Pair<String, Any?>): Map<String, Any?> {
            val map = HashMap<String, Any?>(defaults.toMap())
            (snapshot.value as? Map<*, *>)?.forEach { (key, value) -> map[key.toString()] = value }
            map["id"] = snapshot.key
            return map
        }

        /**
         * Each key is a Jackson target type such as a list of Event; every key reads the same
         * path, so two different types cause two separate reads of the same data.
         */
        private fun <T> createTypedListCache(path: String, entries: (DataSnapshot) -> List<Map<String, Any?>>)
                : LoadingCache<Type, Single<List<T>>> {
            // Declared before it is assigned because the loader's doOnError must call invalidate
            // on this same cache, which exists only once build returns.
            lateinit var cache: LoadingCache<Type, Single<List<T>>>
            cache = CacheBuilder.newBuilder().build(object : CacheLoader<Type, Single<List<T>>>() {
                // Nothing is read until the Single is subscribed. cache() then shares the one
                // result with every later subscriber, and doOnError invalidates the key so the
                // next get builds a fresh Single. Subscribers already holding the failed Single
                // still see the error.
                override fun load(key: Type): Single<List<T>> = Single.create<List<T>> { emitter ->
                    FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(object : ValueEventListener {
                        override fun onDataChange(dataSnapshot: DataSnapshot) {
                            val mapper = LzObjectMapper.instance
                            try {
                                // The converted value is cast to List<T> without a check, so the
                                // key must describe a list of T; a type Jackson cannot convert to
                                // is reported through the Single as an IllegalArgumentException.
                                emitter.onSuccess(mapper.convertValue(entries(dataSnapshot), mapper.typeFactory.constructType(key)))
                            } catch (e: IllegalArgumentException) {
                                emitter.onError(e)
                            }
                        }

                        // Cancellation fails the Single, which triggers the invalidation above.
                        override fun onCancelled(error: DatabaseError) {
                            emitter.onError(error.toException())
                        }
                    })
                }.doOnError { cache.invalidate(key) }.cache()
            })
            return cache
        }

        /**
         * Whether any place can be explored with the compass.
         */
        fun hasAccessiblePlaces(): Single<Boolean> = Single.create { emitter ->
            FirebaseDatabase.getInstance().getReference("lzPlace").orderByChild("accessibleWithCompass")
                .equalTo(true).limitToFirst(1)
                .addListenerForSingleValueEvent(object : ValueEventListener {
                    // limitToFirst(1) caps the read at one matching place, so hasChildren is true
                    // exactly when at least one place has accessibleWithCompass equal to true.
                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        emitter.onSuccess(dataSnapshot.hasChildren())
                    }

                    // Reported as an error instead of false, so callers can tell a failed read
                    // from having no such place.
                    override fun onCancelled(error: DatabaseError) {
                        emitter.onError(error.toException())
                    }
                })
        }

        /**
         * Keyed by arc id, listening on arcs/{arcId}; each change re-emits the converted arc or
         * absent.
         */
        private val arcCacheDelegate
                : Lazy<LoadingCache<String, Observable<Optional<Arc>>>> = lazy {
            createObjectCache<String, Arc>(
                queryGetter = { arcId ->
                    FirebaseDatabase.getInstance().getReference("arcs/$arcId")
                },
                listenerGetter = { _, arcSubject, _ ->
                    getArcListener(arcSubject)
                }
            )
        }
        /**
         * Reading this getter forces the lazy creation, so no cache and no listener exist until
         * first use.
         */
        val arcCache
            get() = arcCacheDelegate.value

        /**
         * Keyed by a from/to/parent triple. The query fetches every arc of the parent place, and
         * the listener keeps only the arc whose from and to match the key.
         */
        val arcFromOriginCache: LoadingCache<FromToParentPlace, Observable<Optional<Arc>>>
            get() = arcFromOriginCacheDelegate.value
        /**
         * A change to any arc of the parent place re-runs the match and re-emits, even when the
         * matching arc itself did not change.
         */
        private val arcFromOriginCacheDelegate = lazy {
            createObjectCache<FromToParentPlace, Arc>(
                queryGetter = { ids ->
                    FirebaseDatabase.getInstance().getReference("arcs")
                        .orderByChild("parentPlace").equalTo(ids.parentId())
                },
                listenerGetter = { ids, arcSubject, _ -> getArcListFromOriginListener (ids, arcSubject)}
            )
        }

        /**
         * Uses plain equality on both ends, nulls included: the pair (null, "b") matches an arc
         * whose from is null and whose to is "b".
         */
        internal fun arcCorrespondsFromToVertex(arc: Arc, arcVertexPair: Pair<String?, String?>)
                : Boolean {
            return arc.from == arcVertexPair.first && arc.to == arcVertexPair.second
        }

        /**
         * True if any pair matches; an empty list always gives false.
         */
        internal fun arcCorrespondsFromToVertex(arc: Arc, fromIdToIdNodes: List<Pair<String, String>>): Boolean =
            fromIdToIdNodes.any { arcCorrespondsFromToVertex(arc, it) }

        /**
         * Cancellation emits an empty list instead of an error, so subscribers keep their
         * subscription and see no arcs.
         */
        internal fun arcsFromParentPlaceListener(arcsListSubject: Subject<List<Arc>>)
                : ValueEventListener {
            return object: ValueEventListener{

                override fun onCancelled(p0: DatabaseError) {
                    arcsListSubject.onNext(emptyList())
                }

                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    val typeRef = object : TypeReference<Arc>() {}
                    // A missing node or a non-map value, as when no arc has this parent place,
                    // emits an empty list and stops.
                    val arcValues =
                        (dataSnapshot.value as? Map<*, *>)?.entries ?: return arcsListSubject.onNext(emptyList())
                   // A fresh list is emitted on every change, replacing the previous one in the
                   // replay subject.
                   arcsListSubject.onNext(ArrayList<Arc>().apply {
                        arcValues.forEach {
                            val arcId = it.key
                            val placeMap = it.value

                            // The key must be a String and the value non-null; the key is only
                            // checked here and is not copied into the Arc.
                            if (!(arcId is String) || placeMap == null)
                                return@forEach

                            // A single arc that fails to convert is logged at debug level and left
                            // out; the rest of the list is still emitted.
                            try {
                                add(
                                    LzObjectMapper.instance.convertValue(
                                        placeMap,
                                        typeRef
                                    )
                                )
                            } catch (e: IllegalArgumentException) { Timber.d(e, "An error occurred while deserializing arc") }
                        }
                    })
                }
            }
        }

        /**
         * Keyed by parent place id; every arc whose parentPlace equals the key is kept live in one
         * list.
         */
        private val arcsFromParentPlaceCacheDelegate
                : Lazy<LoadingCache<String, Observable<List<Arc>>>> = lazy {
            createObjectListCache<String, Arc>(
                queryGetter = { parentId ->
                    FirebaseDatabase.getInstance().getReference("arcs")
                        .orderByChild("parentPlace").equalTo(parentId)
                },
                listenerGetter = { _, arcSubject, _ ->
                    arcsFromParentPlaceListener(arcSubject)
                }
            )
        }
        val arcsFromParentPlaceCache
            get() = arcsFromParentPlaceCacheDelegate.value

        /**
         * As with the other delegates below, the factory runs only on the first read of the public
         * getter, and its result is then reused.
         */
        private val geoPointFromMessagePointCacheDelegate
                : Lazy<LoadingCache<String, Observable<Optional<GeoPoint>>>> = lazy {
            GeoPointCacheFactory()
        }
        val geoPointFromMessagePointCache
            get() = geoPointFromMessagePointCacheDelegate.value

        private val placeCacheDelegate
                : Lazy<LoadingCache<String, Observable<Optional<Place>>>> = lazy {
            PlaceCacheFactory()
        }
        val placeCache: LoadingCache<String, Observable<Optional<Place>>>
            get() = placeCacheDelegate.value

        private val placesFromParentCacheDelegate
                : Lazy<LoadingCache<String, Observable<List<Place>>>> =
            lazy {
                PlacesFromParentCacheFactory()
            }

        val placesFromParentCache: LoadingCache<String, Observable<List<Place>>>
            get() = placesFromParentCacheDelegate.value

        private val institutionsCacheDelegate
                : Lazy<LoadingCache<String, Observable<Optional<Institution>>>> = lazy {
            InstitutionsCacheFactory()
        }

        val institutionsCache: LoadingCache<String, Observable<Optional<Institution>>>
            get() = institutionsCacheDelegate.value

        private val messagePointCacheDelegate
                : Lazy<LoadingCache<String, Observable<Optional<MessagePoint>>>> = lazy {
            MessagePointCacheFactory()
        }
        val messagePointCache: LoadingCache<String, Observable<Optional<MessagePoint>>>
            get() = messagePointCacheDelegate.value

        /**
         * Kept separate from messagePointCache, so the same message point may be listened to under
         * both caches at once.
         */
        private val messagePointFromInstanceIdCacheDelegate : Lazy<LoadingCache<String, Observable<Optional<MessagePoint>>>> = lazy {
            MessagePointFromInstanceIdCacheFactory()
        }
        val messagePointFromInstanceIdCache: LoadingCache<String, Observable<Optional<MessagePoint>>>
            get() = messagePointFromInstanceIdCacheDelegate.value

        private val messagePointFromParentPlaceCacheDelegate: Lazy<LoadingCache<String, Observable<List<MessagePoint>>>>
        = lazy {
            MessagePointFromParentPlaceCacheFactory()
        }

        val messagePointFromParentPlaceCache
        get() = messagePointFromParentPlaceCacheDelegate.value

        /**
         * Builds a cache whose loader attaches a Firebase listener for each key and publishes the
         * results through a replay subject. Evicted keys drop their listener and disposables.
         */
        internal fun <T1, T2> createObjectCache( queryGetter: (t1: T1) -> Query,
                                                    listenerGetter: (t1: T1,
                                                                     subject: Subject<Optional<T2>>,
                                                                     disposables: CompositeDisposable) -> ValueEventListener
        ): LoadingCache<T1, Observable<Optional<T2>>> {
            // One shared absent observable that is returned when attaching the listener is
            // rejected. Guava then caches it for that key with no subscription entry, so the key
            // stays absent until it is evicted or invalidated.
            val emptyObservable = Observable.just(Optional.absent<T2>())
            // Both maps are indexed by the cache key and shared by the loader and the removal
            // listener; subscriptionMap remembers which query and listener to detach.
            val disposablesMap: MutableMap<T1, CompositeDisposable> = mutableMapOf()
            val subscriptionMap: MutableMap<T1, Pair<Query, ValueEventListener>> = mutableMapOf()

            // Past roughly 500 entries Guava evicts keys, and each eviction detaches that key's
            // Firebase listener through the removal listener below.
            return CacheBuilder.newBuilder()
                .maximumSize(500L)
                .removalListener<T1, Observable<Optional<T2>>> { notification ->
                    val key = notification.key
                    // Guava also calls this on explicit invalidation and on replacement, not only
                    // on size eviction, so any of these ends the live subscription for the key.
                    disposablesMap.remove(key)?.dispose()
                    subscriptionMap.remove(key)?.let { (query, listener) ->
                        query.removeEventListener(listener)
                    }
                }
                .build<T1, Observable<Optional<T2>>>(object :
                    CacheLoader<T1, Observable<Optional<T2>>>() {
                    override fun load(key: T1): Observable<Optional<T2>> {
                        // Capacity 1 keeps only the newest value: a new subscriber gets the last
                        // snapshot at once, or waits if no snapshot has arrived yet.
                        val arcSubject =
                            ReplaySubject.create<Optional<T2>>(1)
                        // Reuses and clears a CompositeDisposable left for this key, so anything
                        // registered by an earlier listener for the key is disposed before the new
                        // one starts.
                        with(disposablesMap[key] ?: CompositeDisposable()) {
                            clear()
                            disposablesMap[key] = this
                        }

                        val query: Query = queryGetter(key)
                        val listener: ValueEventListener =
                            listenerGetter.invoke(key, arcSubject, disposablesMap[key]!!)
                        try {
                            // Firebase keeps this listener attached until removeEventListener runs
                            // in the removal listener; every later change to the query pushes into
                            // the subject.
                            query.addValueEventListener(listener)
                        } catch (e: RejectedExecutionException) {
                            Timber.e(e)
                            return emptyObservable
                        }

                        // Recorded only after a successful attach, so the removal listener
                        // detaches only listeners that were really added.
                        subscriptionMap[key] = Pair(query, listener)
                        // The subject never completes; it stays open for as long as the key is
                        // cached.
                        return arcSubject
                    }
                })
        }

        /**
         * Builds a cache whose loader attaches a Firebase listener for each key and publishes the
         * resulting lists through a replay subject. Evicted keys drop their listener and disposables.
         */
        internal fun <T1, T2> createObjectListCache( queryGetter: (t1: T1) -> Query,
                                                listenerGetter: (t1: T1,
                                                                 subject: Subject<List<T2>>,
                                                                 disposables: CompositeDisposable) -> ValueEventListener
        ): LoadingCache<T1, Observable<List<T2>>> {
            val emptyObservable = Observable.just(emptyList<T2>())
            val disposablesMap: MutableMap<T1, CompositeDisposable> = mutableMapOf()
            val subscriptionMap: MutableMap<T1, Pair<Query, ValueEventListener>> = mutableMapOf()

            return CacheBuilder.newBuilder()
                .maximumSize(500L)
                .removalListener<T1, Observable<List<T2>>> { notification ->
                    val key = notification.key
                    disposablesMap.remove(key)?.dispose()
                    subscriptionMap.remove(key)?.let { (query, listener) ->
                        query.removeEventListener(listener)
                    }
                }
                .build<T1, Observable<List<T2>>>(object :
                    CacheLoader<T1, Observable<List<T2>>>() {
                    // Works the same way as createObjectCache, but each value is a list, so the
                    // listeners emit an empty list where the single-object versions emit absent.
                    override fun load(key: T1): Observable<List<T2>> {
                        val listSubject =
                            ReplaySubject.create<List<T2>>(1)
                        with(disposablesMap[key] ?: CompositeDisposable()) {
                            clear()
                            disposablesMap[key] = this
                        }

                        val query: Query = queryGetter(key)
                        val listener: ValueEventListener =
                            listenerGetter.invoke(key, listSubject, disposablesMap[key]!!)
                        // Unlike createObjectCache, a RejectedExecutionException here is not
                        // caught and propagates out of the cache lookup.
                        query.addValueEventListener(listener)

                        subscriptionMap[key] = Pair(query, listener)
                        return listSubject
                    }
                })
        }

        /**
         * A missing node (null value) and a value that fails conversion both emit absent; each
         * later change emits again.
         */
        internal fun getArcListener(arcSubject: Subject<Optional<Arc>>)
                : ValueEventListener = object : ValueEventListener {
            override fun onCancelled(p0: DatabaseError) {
                arcSubject.onNext(Optional.absent())
            }

            override fun onDataChange(dataSnapshot: DataSnapshot) {
                val arcMap = dataSnapshot.value ?: return arcSubject.onNext(Optional.absent())
                try {
                    arcSubject.onNext(
                        Optional.fromNullable(LzObjectMapper.instance.convertValue(arcMap, Arc::class.java))
                    )
                } catch (e: IllegalArgumentException) {
                    Timber.d(e)
                    arcSubject.onNext(Optional.absent())
                }
            }
        }

        /**
         * Converts every child, logs and skips the ones that fail, then emits the first arc that
         * matches the key's (fromId, toId). Example: arcs A from x to y and B from x to z with key
         * from x to z gives B; no match gives absent.
         */
        internal fun getArcListFromOriginListener(ids: FromToParentPlace, arcSubject: Subject<Optional<Arc>>)
                : ValueEventListener = object : ValueEventListener {
            override fun onCancelled(p0: DatabaseError) {
                arcSubject.onNext(Optional.absent())
            }

            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // The pair is built again on each change from the key, which stays fixed for the
                // listener's lifetime.
                val arcVertexPair = Pair(ids.fromId(), ids.toId())
                val arcs = ArrayList<Arc>().apply {
                    dataSnapshot.children.forEach { child ->
                        val arcMap = child.value ?: return@forEach
                        try {
                            add(LzObjectMapper.instance.convertValue(arcMap, Arc::class.java))
                        } catch (e: IllegalArgumentException) {
                            Timber.d(e)
                        }
                    }
                }
                arcSubject.onNext(
                    Optional.fromNullable(arcs.firstOrNull { arcCorrespondsFromToVertex(it, arcVertexPair) })
                )
            }
        }

        private fun getBeaconListener(beaconSubject: Subject<Any>, disposables: CompositeDisposable)
                : ValueEventListener = object : ValueEventListener {
            override fun onCancelled(p0: DatabaseError) {
                disposables.clear()
            }

            override fun onDataChange(dataSnapshot: DataSnapshot) {
                dataSnapshot.value?.let { beaconSubject.onNext(it) }
            }
        }

        /**
         * Same pattern as getArcListener: a missing value, a failed conversion or a cancellation
         * all emit absent.
         */
        internal fun getGeoPointListener(geoPointSubject: Subject<Optional<GeoPoint>>)
                : ValueEventListener = object : ValueEventListener {
            override fun onCancelled(p0: DatabaseError) {
                geoPointSubject.onNext(Optional.absent())
            }

            override fun onDataChange(dataSnapshot: DataSnapshot) {
                val geoPointMap = dataSnapshot.value ?: return geoPointSubject.onNext(Optional.absent())
                try {
                    geoPointSubject.onNext(
                        Optional.fromNullable(LzObjectMapper.instance.convertValue(geoPointMap, GeoPoint::class.java))
                    )
                } catch (e: IllegalArgumentException) {
                    Timber.d(e)
                    geoPointSubject.onNext(Optional.absent())
                }
            }
        }

        /**
         * Each child becomes a PlaceItem, not an Institution. Children that are null or fail to
         * convert are skipped, and cancellation emits an empty list.
         */
        internal fun getInstitutionListener(institutionSubject: Subject<List<Place>>)
                : ValueEventListener = object : ValueEventListener {
            override fun onCancelled(p0: DatabaseError) {
                institutionSubject.onNext(emptyList())
            }

            override fun onDataChange(dataSnapshot: DataSnapshot) {
                institutionSubject.onNext(ArrayList<Place>().apply {
                    dataSnapshot.children.forEach { child ->
                        val placeMap = child.value ?: return@forEach
                        try {
                            add(LzObjectMapper.instance.convertValue(placeMap, PlaceItem::class.java))
                        } catch (e: IllegalArgumentException) {
                            Timber.d(e)
                        }
                    }
                })
            }
        }

        /**
         * Converts each child of the snapshot to a MessagePoint, skipping null values and failed
         * conversions; the whole list is re-emitted on every change.
         */
        internal fun getMessagePointListListener(messagePointListSubject: Subject<List<MessagePoint>>, disposables: CompositeDisposable?)
        : ValueEventListener = object : ValueEventListener {
            override fun onCancelled(p0: DatabaseError) {
                messagePointListSubject.onNext(emptyList())
            }

            override fun onDataChange(dataSnapshot: DataSnapshot) {
                messagePointListSubject.onNext(ArrayList<MessagePoint>().apply {
                    dataSnapshot.children.forEach { child ->
                        val messagePointMap = child.value ?: return@forEach
                        try {
                            add(LzObjectMapper.instance.convertValue(messagePointMap, MessagePoint::class.java))
                        } catch (e: IllegalArgumentException) {
                            Timber.d(e)
                        }
                    }
                })
            }
        }

        /**
         * On cancellation it first clears the disposables passed in, which disposes everything
         * registered for this key, then emits absent.
         */
        internal fun getMessagePointListener(messagePointSubject: Subject<Optional<MessagePoint>>, disposables: CompositeDisposable?)
                : ValueEventListener = object : ValueEventListener {
            override fun onCancelled(p0: DatabaseError) {
                disposables?.clear()
                messagePointSubject.onNext(Optional.absent())
            }

            // A missing node gives absent; a failed conversion is logged at debug level and also
            // gives absent.
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                val messagePointMap = dataSnapshot.value ?: return messagePointSubject.onNext(Optional.absent())
                try {
                    messagePointSubject.onNext(
                        Optional.fromNullable(LzObjectMapper.instance.convertValue(messagePointMap, MessagePoint::class.java))
                    )
                } catch (e: IllegalArgumentException) {
                    Timber.d(e)
                    messagePointSubject.onNext(Optional.absent())
                }
            }
        }

        internal fun getPlaceListListener(placeListSubject: Subject<List<Place>>)
                : ValueEventListener = object : ValueEventListener {
            override fun onCancelled(p0: DatabaseError) {
                placeListSubject.onNext(emptyList())
            }

            override fun onDataChange(dataSnapshot: DataSnapshot) {
                placeListSubject.onNext(ArrayList<Place>().apply {
                    dataSnapshot.children.forEach { child ->
                        val placeMap = child.value ?: return@forEach
                        try {
                            add(LzObjectMapper.instance.convertValue(placeMap, PlaceItem::class.java))
                        } catch (e: IllegalArgumentException) {
                            Timber.d(e)
                        }
                    }
                })
            }
        }

        internal fun getPlaceListener(placeSubject: Subject<Optional<Place>>)
                : ValueEventListener = object : ValueEventListener {
            override fun onCancelled(p0: DatabaseError) {
                placeSubject.onNext(Optional.absent())
            }

            override fun onDataChange(dataSnapshot: DataSnapshot) {
                val placeMap = dataSnapshot.value ?: return placeSubject.onNext(Optional.absent())
                try {
                    placeSubject.onNext(
                        Optional.fromNullable(LzObjectMapper.instance.convertValue(placeMap, PlaceItem::class.java))
                    )
                } catch (e: IllegalArgumentException) {
                    Timber.d(e)
                    placeSubject.onNext(Optional.absent())
                }
            }
        }

        /**
         * Points with a null id are dropped. When two points share an id, the later one in the
         * list replaces the earlier one: [a(id 1), b(id 1)] gives {1: b}.
         */
        internal fun fromListToDictMessagePoints(messagePointList: List<MessagePoint>)
                : Map<String, MessagePoint> = HashMap<String, MessagePoint>().apply {
            messagePointList.forEach { messagePoint ->
                messagePoint.id?.let { messageId ->
                    put(messageId, messagePoint)
                }
            }
        }

        /**
         * Meant for query results: only the first child, in the snapshot's order, is converted. No
         * children, a null first value or a failed conversion emits absent, and cancellation
         * clears the disposables as in getMessagePointListener.
         */
        internal fun getSingleMessagePointListener(messagePointSubject: Subject<Optional<MessagePoint>>, disposables: CompositeDisposable?)
        : ValueEventListener = object : ValueEventListener {
            override fun onCancelled(p0: DatabaseError) {
                disposables?.clear()
                messagePointSubject.onNext(Optional.absent())
            }

            override fun onDataChange(dataSnapshot: DataSnapshot) {
                val messagePointMap = dataSnapshot.children.firstOrNull()?.value
                    ?: return messagePointSubject.onNext(Optional.absent())
                try {
                    messagePointSubject.onNext(
                        Optional.fromNullable(LzObjectMapper.instance.convertValue(messagePointMap, MessagePoint::class.java))
                    )
                } catch (e: IllegalArgumentException) {
                    Timber.d(e)
                    messagePointSubject.onNext(Optional.absent())
                }
            }
        }
    }
}
