/*
 * Wraps a filename string in its own type, with value equality.
 */
package com.soldelio.data

data class ProtectedResourceFilename constructor(val filename: String)
