/*
 * A Timber tree that keeps, in memory, the latest 5000 log lines at DEBUG or above as quoted CSV
 * rows. It receives lines only from the first read of instance, because that is where it is
 * planted. writeToServer joins a snapshot of the rows under a header and hands it to
 * FirebaseLoggingHelper, completing when that upload succeeds.
 */
package com.soldelio.lib.beacons

import android.content.Context
import android.util.Log
import com.soldelio.lib.FirebaseLoggingHelper
import io.reactivex.rxjava3.core.Completable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.LinkedList
import java.util.Locale
import timber.log.Timber

/**
 * Keeps the latest log lines of the app (from the moment it is first used) so that indoor
 * positioning can be examined: the log can be uploaded as a CSV or cleared from the debug view.
 */
class IndoorLoggingHelper private constructor() : Timber.Tree() {
    private val lines = LinkedList<String>()
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US)

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        if (priority < Log.DEBUG) return
        // SimpleDateFormat is not thread-safe, so formatting is locked; each field is quoted with
        // inner quotes doubled, so a message with commas or quotes stays one field.
        val line = listOf(synchronized(dateFormat) { dateFormat.format(Date()) }, priority.toString(), tag ?: "", message)
            .joinToString(",") { "\"" + it.replace("\"", "\"\"") + "\"" }
        synchronized(lines) {
            lines.add(line)
            // Drops the oldest lines once there are more than MAX_LINES.
            while (lines.size > MAX_LINES) lines.removeFirst()
        }
    }

    fun clearLog() {
        synchronized(lines) { lines.clear() }
    }

    /**
     * Uploads the log kept so far; completes once it is stored.
     */
    fun writeToServer(context: Context): Completable {
        // Taken when writeToServer is called, so lines logged before subscription are not
        // included.
        val contents = synchronized(lines) { (listOf(HEADER) + lines).joinToString("\n") }
        // The upload runs on every subscription; tryOnError does not pass the failure to the
        // global error handler if the subscriber has already left.
        return Completable.create { emitter ->
            FirebaseLoggingHelper(context).logIndoorData(contents)
                .addOnSuccessListener { emitter.onComplete() }
                .addOnFailureListener { emitter.tryOnError(it) }
        }
    }

    companion object {
        private const val MAX_LINES = 5000
        private const val HEADER = "timestamp,priority,tag,message"

        val instance: IndoorLoggingHelper by lazy { IndoorLoggingHelper().also { Timber.plant(it) } }
    }
}
