/*
 * Lifecycle observer that asks again for background location after the app comes back to the
 * foreground. ON_STOP records the time and sets a flag. On ON_RESUME, on Android 10 or newer, it
 * shows AllowBackgroundLocationDialogFragment when more than ten seconds have passed and the
 * permission is denied. It then clears the flag until the next stop.
 */
package com.soldelio.data

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.soldelio.ui.AllowBackgroundLocationDialogFragment

class BackgroundLocationDialogObserver(private val activity: Activity,
                                       private val fragmentManager: FragmentManager) : LifecycleObserver {
  private var appWasInBackgroundTime: Long = 0
  /**
   * Starts true, and the stop time starts at 0, so the very first resume already passes both
   * checks.
   */
  private var appWasInBackground = true

  private val isAndroid10OrHigher: Boolean
    get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q

  private val hasElapsedEnoughTimeSinceInBackground: Boolean
    get() {
      val currentTime = System.currentTimeMillis()
      // Integer division truncates, so 10,999 ms gives 10 and fails; at least 11,000 ms must pass.
      val elapsedTimeInSeconds = (currentTime - appWasInBackgroundTime) / 1_000
      return elapsedTimeInSeconds > 10
    }

  @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
  fun appIsInBackground() {
    appWasInBackgroundTime = System.currentTimeMillis()
    appWasInBackground = true
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
  fun showDialogIfBackgroundLocationPermissionNotGranted() {
    if (isAndroid10OrHigher &&
        appWasInBackground &&
        hasElapsedEnoughTimeSinceInBackground) {
      val granted = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
      if(granted == PackageManager.PERMISSION_DENIED) {
        appWasInBackground = false
        AllowBackgroundLocationDialogFragment.show(fragmentManager,true)
      }
    }
  }
}
