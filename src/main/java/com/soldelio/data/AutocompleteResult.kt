/*
 * Holds a place id and text that outside code can only read.
 */
package com.soldelio.data

class AutocompleteResult {

    var placeId: String? = null
        private set
    var text: String? = null
        private set

    class List : ArrayList<AutocompleteResult>()
}
