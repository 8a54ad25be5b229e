/*
 * Collects the string keys, and a few string values, that the app shares, on one object. Code
 * elsewhere looks settings up by these exact strings, so two sides agree only when both use the
 * same constant. An identifier can be renamed freely, but editing a string value changes which
 * stored entry is read. Most are const val and are inlined at each use site; the last four are
 * plain vals read through the object instance.
 */
package com.soldelio.data

object Constants
{
	// Keys with the RC_ prefix name tunable numbers and texts such as radii, speeds, delays,
	// thresholds, counts and contact details; a unit is known only where the name states it, as in
	// _MILLIS, _IN_SECONDS or _M_PER_S.
	const val RC_UBER_RIDES_PRIORITIES = "uber_rides_priorities"
	const val RC_GEO_QUERY_RADIUS = "geo_query_radius"
	const val RC_SEARCH_SUGGESTIONS_DELAY = "search_suggestions_delay"
	const val RC_PLACE_PREDELAY_EXP_A = "place_predelay_exp_a"
	const val RC_PLACE_PREDELAY_EXP_B = "place_predelay_exp_b"
	const val RC_HIGH_SPEED_M_PER_S = "high_speed_m_per_s"
	const val RC_LOW_SPEED_M_PER_S = "low_speed_m_per_s"
	// The key string lacks the word indoor that the identifier carries, so it pairs with the
	// outdoor key below only by identifier; changing the string would stop reading any value
	// stored under the current one.
	const val RC_MIN_UPDATE_DISTANCE_INDOOR_IN_MTS = "min_update_distance_in_mts"
	const val RC_MIN_UPDATE_DISTANCE_OUTDOOR_IN_MTS = "min_update_distance_outdoor_in_mts"
	const val RC_MIN_UPDATE_TIME_IN_MILLIS = "min_update_time_in_millis"
	const val RC_PROGRESS_UPDATE_THRESHOLD = "progress_update_threshold"
	const val RC_MAX_DISTANCE_RELATIVE_ORIENTATION = "max_distance_relative_orientation"
	const val RC_LOW_SPEED_INTERSECTION_ANNOUNCE_DISTANCE = "low_speed_intersection_announce_distance"
	const val RC_HIGH_SPEED_INTERSECTION_ANNOUNCE_DISTANCE = "high_speed_intersection_announce_distance"
	const val RC_CALIBRATION_TOLERANCE_IN_DEGREES = "calibration_tolerance_in_degrees"
	// Identifier and key string differ here: the identifier speaks of a minimum calibration update
	// time, the string of announcing compass calibration, and lookups go by the string.
	const val RC_MIN_CALIBRATION_UPDATE_TIME_IN_SECONDS = "announce_calibrating_compass_in_seconds"
	const val RC_TRACKING_DISTANCES_METRIC = "tracking_distances_metric"
	const val RC_TRACKING_DISTANCES_IMPERIAL = "tracking_distances_imperial"
	const val RC_TRACKING_TIMED_REPETITION_LOW_SPEED = "tracking_timed_repetition_low_speed"
	const val RC_TRACKING_TIMED_REPETITION_HIGH_SPEED = "tracking_timed_repetition_high_speed"
	const val RC_TRACKING_TIMED_REPETITION_STATIC = "tracking_timed_repetition_static"
	const val RC_TEST_VALUE = "test_value"
	// These six timing keys cover each ordered pair of the three states high speed, low speed and
	// static, one key per direction (3 × 2 = 6), so adding a fourth state would need six more
	// keys.
	const val RC_EXPLORATION_MODE_HIGH_SPEED_TO_LOW_SPEED_MILLIS = "exploration_mode_high_speed_to_low_speed_millis"
	const val RC_EXPLORATION_MODE_HIGH_SPEED_TO_STATIC_MILLIS = "exploration_mode_high_speed_to_static_millis"
	const val RC_EXPLORATION_MODE_LOW_SPEED_TO_HIGH_SPEED_MILLIS = "exploration_mode_low_speed_to_high_speed_millis"
	const val RC_EXPLORATION_MODE_LOW_SPEED_TO_STATIC_MILLIS = "exploration_mode_low_speed_to_static_millis"
	const val RC_EXPLORATION_MODE_STATIC_TO_HIGH_SPEED_MILLIS = "exploration_mode_static_to_high_speed_millis"
	const val RC_EXPLORATION_MODE_STATIC_TO_LOW_SPEED_MILLIS = "exploration_mode_static_to_low_speed_millis"
	const val RC_EXPLORATION_USE_DISTANCE_CHEKPOINTS = "exploration_use_distance_checkpoints"
	const val RC_EXPLORATION_USE_TIME_CHEKPOINTS = "exploration_use_time_checkpoints"
	const val RC_INITIAL_LOCATION_ACQUISITION_ACCURACY = "initial_location_acquisition_accuracy"
	const val RC_INITIAL_LOCATION_ACQUISITION_MAX_ACCURACY = "initial_location_acquisition_max_accuracy"
	const val RC_INITIAL_LOCATION_ACQUISITION_ACCURACY_INCREASE_RATE = "initial_location_acquisition_accuracy_increase_rate"
	const val RC_EVENT_SEARCH_RADIUS = "events_search_radius"
	const val RC_INITIAL_TOLERANCE_OUT_OF_ROUTE = "initial_tolerance_out_of_route"
	const val RC_MIN_FLOOR_CHANGE_TIME = "min_floor_change_time"
	const val RC_CATEGORY_SEARCH_RADIUS = "category_search_radius"
	const val RC_CATEGORY_SEARCH_MAX_FS_RESULTS = "category_search_max_fs_results"
	const val RC_CATEGORY_SEARCH_MAX_OSM_RESULTS = "category_search_max_osm_results"
	const val RC_CATEGORY_SEARCH_MAX_BUS_STOPS = "category_search_max_bus_stops"
	const val RC_FINE_LOCATION_ACCURACY_THRESHOLD_WARNING = "fine_location_accuracy_threshold_warning"
	const val RC_COARSE_LOCATION_ACCURACY_THRESHOLD_WARNING = "coarse_location_accuracy_threshold_warning"
	const val RC_PLACES_LOAD_TRIGGER_RADIUS_PROPORTION = "places_load_trigger_radius_proportion"
	const val RC_MAX_CACHED_RECENTLY_ANNOUNCED = "max_cached_recently_announced"
	const val RC_INTERSECTIONS_LOAD_TRIGGER_RADIUS_PROPORTION = "intersections_load_trigger_radius_proportion"
	const val RC_HIGH_SPEED_OTHER_STREETS_ANNOUNCE_PROBABILITY = "high_speed_other_streets_announce_probability"
	const val RC_USER_LOCATION_PREDICTION_TIME_MILLIS = "user_location_prediction_time_millis"
	const val RC_ASSISTANCE_ROOM_LOCATION_FREQUENCY = "assistance_room_location_frequency_ms"
	const val RC_WHERE_I_AM_DRIVING_DISTANCE_THRESHOLD = "where_i_am_driving_distance_threshold"
	const val RC_WHERE_I_AM_WALKING_DISTANCE_THRESHOLD = "where_i_am_walking_distance_threshold"
	const val RC_MIN_SEARCH_QUERY_CHARACTERS = "min_search_query_characters"
	const val RC_CONTACT_NUMBER = "contact_number"
	const val RC_CONTACT_EMAIL = "contact_email"
	const val RC_WHATSAPP_URL = "whatsapp_url"

	// From here on the names drop the RC_ prefix, and some hold values rather than keys, such as
	// the notification group id; several strings differ from their identifiers, for example the
	// vehicle flag is stored as vehicle_security_enabled and the exploration flag's string ends in
	// _enab.
	const val  SOUND_ALERT_LOCATIONS = "sound_alert_locations"
	const val  FILTER_DISTANCE_FOR_BEACONS = "filter_distance_for_beacons"
	const val  PREF_AUTOMATIC_EXPLORATION_TURN_ON = "automatic_exploration_enab"
	const val PREF_AUTOMATIC_BLUETOOTH_TURN_ON = "automatic_bluetooth_enab"
	const val availableLangs = "available_langs"
	const val  SEND_LOCATION_INTERVAL = "send_location_interval"
	const val NEW_EVENT_URL = "new_event_url"
	const val  VEHICLE_FEATURE_ENABLED = "vehicle_security_enabled"
	const val  PLACE_POPUP_COOLDOWN_TIME_MS =   "place_popup_cooldown_time_ms"
	const val  RC_INTERSECTION_ANNOUNCE_DISTANCE = "intersection_announce_distance"
	const val NOTIFICATION_GROUP_ID = "soldelio_notifications"
	const val EVENT_VIEW_VISIBLE = "event_view_visible"
	const val DARK_LIGHT_MODE = "dark_light_mode"
	const val ACCESSIBLE_PLACES_REMOVE = "remove_native_accesible_places"

	// UP_-prefixed keys name speech, announcement and measurement options; the three SYSTEM_
	// strings after them are values, not keys.
	const val UP_HIGH_SPEED_ANNOUNCEMENT_MODE = "high_speed_announcement"
	const val UP_SPEECH_TTS_ENGINE = "speech_tts_engine"
	const val UP_INTERSECTION_ANNOUNCEMENT_MODE = "intersection_mode"
	const val UP_MEASUREMENT_SYSTEM = "measurement_system"
	const val UP_SPEECH_SPEED = "speech_speed"
	const val SYSTEM_IMPERIAL = "imperial"
	const val SYSTEM_STEP = "step"
	const val SYSTEM_METRIC = "metric"
	// These four are plain val rather than const val, so they are not inlined at use sites, cannot
	// serve as annotation arguments, and Java callers reach them through getters on
	// Constants.INSTANCE.
	val RC_PLACES_LOAD_RADIUS = "places_load_radius"
	val RC_PLACES_LOAD_TRIGGER_RADIUS = "places_load_trigger_radius"
	val RC_INTERSECTION_LOAD_RADIUS = "intersection_load_radius"
	val RC_INTERSECTION_LOAD_TRIGGER_RADIUS = "intersection_load_trigger_radius"
}
