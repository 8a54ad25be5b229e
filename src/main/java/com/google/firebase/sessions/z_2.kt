/*
 * Declares a single-method functional interface taking a Messenger and a ServiceConnection; its
 * companion a_2 returns the instance registered with the default Firebase app's component
 * container.
 */
package com.google.firebase.sessions

import android.content.ServiceConnection
import android.os.Messenger
import com.google.firebase.Firebase
import com.google.firebase.app

/**
 * Abstraction of binding with a [Service].
 */
internal fun interface z_2 {
  fun a(messenger: Messenger, serviceConnection: ServiceConnection)

  companion object a_2 {
    fun a(): z_2 {
      return Firebase.app.get(z_2::class.java)
    }
  }
}
