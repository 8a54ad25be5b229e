package com.soldelio.data.web

/**
 * A dated line of opening hours: the formatted date and its periods as display text.
 */
typealias DatePair = Pair<String, String>
