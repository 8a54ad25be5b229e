/*
 * Serializable pairing of a sharing path with an optional event id.
 */
package com.soldelio.data.web

import java.io.Serializable

class BranchEventSharingMetadata(val path: String, val eventId: String? = null): Serializable
