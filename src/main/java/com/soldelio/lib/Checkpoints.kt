/*
 * Picks which configured checkpoints were crossed between two readings, and loads the distance and
 * time checkpoint maps from remote config. Each map is parsed once as JSON with long keys and
 * string values. The result is cached in a companion field shared by every instance. A failed
 * parse leaves the cache null, so the next call tries again and returns an empty map meanwhile.
 */
package com.soldelio.lib

import com.fasterxml.jackson.core.type.TypeReference
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.soldelio.lib.parsing.LzObjectMapper
import java.io.IOException
import java.util.AbstractMap

class Checkpoints {

    companion object {
        private var distanceCheckpoints : Map<Long,String>? = null
        private var timeCheckpoints : Map<Long,String>? = null
    }

    /**
     * Returns the entries with keys above lastValue and at most currentValue, in ascending order.
     * It walks the keys from largest down and stops at the first key not above lastValue. Example:
     * keys 1000, 2000 and 3000 with last 1500 and current 3200 collect 3000 and then 2000, and the
     * walk stops at 1000. The result is 2000 then 3000. If currentValue is not above lastValue,
     * the list is empty.
     */
    fun <T : Comparable<T>, K> getCheckpoints(
        checkpoints : Map<T,K>,
        lastValue : T,
        currentValue: T
    ): List<Map.Entry<T, K>> {
        val sortedKeys = ArrayList<T>(checkpoints.keys)
        sortedKeys.sort()
        val listIterator = sortedKeys.listIterator(checkpoints.size)
        val sortedCheckpointsFiltered = ArrayList<Map.Entry<T, K>>(1)
        while (listIterator.hasPrevious()) {
            val slice = listIterator.previous()
            val announcement = checkpoints[slice]
            if (lastValue >= slice) {
                break
            }
            if (currentValue >= slice) {
                sortedCheckpointsFiltered.add(
                    AbstractMap.SimpleImmutableEntry<T, K>(
                        slice,
                        announcement
                    )
                )
            }
        }
        sortedCheckpointsFiltered.sortBy { it.key }
        return sortedCheckpointsFiltered
    }

    fun getDistanceCheckpoints(): Map<Long,String> {
        if (distanceCheckpoints == null) {
            val remoteConfig = FirebaseRemoteConfig.getInstance()
            // Each pair of backticks in the config value is replaced by a double quote before the
            // JSON is parsed.
            val jsonCheckpoints = remoteConfig.getString("exploration_use_distance_checkpoints").replace("``", "\"")
            try {
                distanceCheckpoints  = LzObjectMapper.getInstance().readValue<Map<Long,String>>(jsonCheckpoints,  object : TypeReference<Map<Long,String>>() {})
            }catch (e : IOException) {
                LzCountlyAnalytics.getInstance().recordThrowable(e)
                e.printStackTrace()
            }
        }
        return distanceCheckpoints ?: emptyMap()
    }

    fun getTimeCheckpoints(): Map<Long,String> {
        if (timeCheckpoints == null) {
            val remoteConfig = FirebaseRemoteConfig.getInstance()
            val jsonCheckpoints = remoteConfig.getString("exploration_use_time_checkpoints").replace("``", "\"")
            try {
                timeCheckpoints = LzObjectMapper.getInstance().readValue<Map<Long,String>>(jsonCheckpoints,  object : TypeReference<Map<Long,String>>() {})
            }catch (e : IOException) {
                LzCountlyAnalytics.getInstance().recordThrowable(e)
                e.printStackTrace()
            }
        }
        return timeCheckpoints ?: emptyMap()
    }
}
