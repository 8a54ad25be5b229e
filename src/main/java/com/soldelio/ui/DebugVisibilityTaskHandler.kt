/*
 * Reports the outcome of a Firebase Storage upload task with a short toast, choosing the success
 * or error string by task.isSuccessful.
 */
package com.soldelio.ui

import android.content.Context
import android.widget.Toast
import com.google.android.gms.tasks.Task
import com.google.firebase.storage.UploadTask.TaskSnapshot
import com.soldelio.R

class DebugVisibilityTaskHandler(private val fragment: ExplorationFragment, private val context: Context): (Task<TaskSnapshot>) -> Unit {
    override fun invoke(task: Task<TaskSnapshot>) {
        // runOnUiThread keeps the toast on the main thread whatever thread invokes this; a
        // detached fragment has a null activity, so no toast appears.
        fragment.activity?.runOnUiThread {
            Toast.makeText(
                context,
                if (task.isSuccessful)                             context.getString(R.string.log_sent_success) else context.getString(
                    R.string.log_sent_error
                ),
                Toast.LENGTH_SHORT
            ).show()
        }
    }
}
