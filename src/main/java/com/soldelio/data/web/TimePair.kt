package com.soldelio.data.web

/**
 * An opening period: opening and closing time, e.g. ("10:00", "16:00").
 */
typealias TimePair = Pair<String, String>
