/*
 * Holds what the Glide fetcher needs for one protected image: file, institution and place ids, and
 * the network objects it uses.
 */
package com.soldelio.lib.glide

import com.soldelio.data.ProtectedResourceFilename
import com.soldelio.network.ConnectionsManager
import com.soldelio.network.LzFirebaseApi

class ProtectedResourceRequest(
		val protectedResourceFilename: ProtectedResourceFilename,
		val connectionsManager: ConnectionsManager,
		val lzApi: LzFirebaseApi,
		val institutionId: String,
		val placeId: String
)
