/*
 * Appends lines to a file on disk and sends a copy to Firebase Storage; I/O errors go to the
 * analytics recorder instead of being thrown.
 */
package com.soldelio.lib

import android.app.Application
import android.os.Build
import com.google.firebase.storage.FirebaseStorage
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.io.Writer

/**
 * A log file in the app's files folder that lines are appended to and that can be uploaded to
 * Storage under "beacons_logs/{description}/{device model}_{name}". Opening it starts it afresh.
 */
class FileForUpload(
    private val name: String,
    private val application: Application,
    private val onUploaded: () -> Unit
) {
    /**
     * Recomputed on each use, creating the folder if needed.
     */
    private val file: File
        get() = File(File(application.filesDir, FOLDER).apply { mkdirs() }, name)

    private var writer: Writer? = null

    fun openOrCreate() {
        close()
        // Passing false truncates the file, dropping earlier lines.
        writer = FileWriter(file, false)
    }

    /**
     * Appends the text as it is (it carries its own line break).
     */
    fun writeNewLine(line: String) {
        try {
            // Without openOrCreate, the first write opens the file for appending.
            val out = writer ?: FileWriter(file, true).also { writer = it }
            out.write(line)
        } catch (e: IOException) {
            LzCountlyAnalytics.getInstance().recordThrowable(e)
        }
    }

    fun close() {
        try {
            writer?.close()
        } catch (e: IOException) {
            LzCountlyAnalytics.getInstance().recordThrowable(e)
        }
        // Set to null even when close fails, so the next write reopens the file in append mode.
        writer = null
    }

    fun upload(description: String) {
        try {
            // Flushed so that the bytes read below include every written line.
            writer?.flush()
            if (!file.exists()) return
            // For example, " my trip! " becomes "my_trip_", and a blank description falls back to
            // "logs".
            val folder = description.trim().replace(Regex("[^A-Za-z0-9_-]+"), "_").ifEmpty { "logs" }
            // The whole file is read into memory, and onUploaded runs only after a successful
            // upload.
            FirebaseStorage.getInstance().reference
                .child("$FOLDER/$folder/${Build.MODEL}_$name")
                .putBytes(file.readBytes())
                .addOnSuccessListener { onUploaded() }
                .addOnFailureListener { LzCountlyAnalytics.getInstance().recordThrowable(it) }
        } catch (e: IOException) {
            LzCountlyAnalytics.getInstance().recordThrowable(e)
        }
    }

    companion object {
        private const val FOLDER = "beacons_logs"
    }
}
