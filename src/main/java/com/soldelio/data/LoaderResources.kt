/*
 * Groups a context, a connections manager and an API client into one holder with references fixed
 * at construction.
 */
package com.soldelio.data

import android.content.Context
import com.soldelio.network.ConnectionsManager
import com.soldelio.network.LzFirebaseApi

class LoaderResources(
  val context: Context,
  val connectionsManager: ConnectionsManager,
  val lzApi: LzFirebaseApi,
)
