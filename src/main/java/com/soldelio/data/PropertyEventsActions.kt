/*
 * Names the actions a property event can carry as string constants. Each is a const val, so its
 * text is inlined wherever it is used and it can serve as a when branch or an annotation argument.
 * Several constant names differ from their values, such as AUDIO holding play_audio.
 */
package com.soldelio.data

object PropertyEventsActions {
    const val AUDIO = "play_audio"
    const val OPEN_SCHEDULE = "open_schedule"
    const val DIAL_NUMBER = "dial_number"
    const val TWILIO_CALL = "twilio_call"
    const val SEND_EMAIL = "send_email"
    const val VIDEO = "play_video"
    const val NESTED_PROPERTY = "open_nested_propiety"
    const val OPEN_SERVICE_PLACES = "open_service_places"
    const val OPEN_OFFICES = "open_offices"
    const val OPEN_FACEBOOK = "open_facebook"
    const val OPEN_TWITTER = "open_twitter"
    const val OPEN_URL = "open_url"
    const val OPEN_OPENING_HOURS = "open_opening_hours"
    const val START_TOUR = "start_tour"
    const val OPEN_PLACES = "open_places"
    const val ALERT_BLUETOOTH = "alert_bluetooth"
    const val OPEN_LOCATION = "open_location"
    const val OPEN_RELATED_PLACES = "open_related_places"
    const val GO_TO_NEXT_PLACE = "go_to_next_place"
    const val GO_TO_PREV_PLACE = "go_to_previous_place"
}
