/*
 * Sends app usage events to two analytics sinks together. Each public log method builds a Firebase
 * Bundle and a HashMap with matching contents, then passes both under one event name to
 * FirebaseAnalytics.logEvent and to countlyAnalytics.recordEvent, in that order. The only state
 * kept between calls is the two sink references set at construction, so the methods can be called
 * in any order. The geocode methods share private helpers that fill both payloads step by step
 * before sending. logIndoorData sends no event: it uploads raw text to Firebase Storage and
 * returns the task.
 */
package com.soldelio.lib

import android.content.Context
import android.location.Location
import android.os.Build
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.UploadTask
import com.soldelio.data.News
import com.soldelio.data.Notification
import com.soldelio.data.routing.LzAddress
import com.soldelio.data.web.DataCreator
import com.soldelio.data.web.MessagePoint
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale

/**
 * The context is read only in init to get the FirebaseAnalytics instance. The helper does not keep
 * a reference to it.
 */
class FirebaseLoggingHelper(context: Context) {

    /**
     * Assigned once in init and never reassigned in this class. Internal visibility lets other
     * code in the module log or set user properties through the same instance.
     */
    internal var analytics: FirebaseAnalytics
    /**
     * The second sink, taken from LzCountlyAnalytics.getInstance() when the helper is built. Every
     * call that sends an event gives it the same event name as Firebase, with a HashMap of the
     * Bundle contents, or null where Firebase gets a null Bundle.
     */
    internal var countlyAnalytics = LzCountlyAnalytics.getInstance()

    init {
        analytics = FirebaseAnalytics.getInstance(context)
    }

    fun logTutorialBegin(){
        // Events with no parameters pass null to both sinks, not an empty Bundle or map.
        analytics.logEvent("tutorial_begin", null)
        countlyAnalytics.recordEvent("tutorial_begin", null)
    }

    fun logTutorialComplete(skipped: Boolean){
        // Most methods repeat this pattern. The Bundle goes to Firebase, countlyBundle goes to the
        // second sink, and both usually use the same keys so the two reports can be matched.
        val bundle = Bundle()
        bundle.putBoolean("skipped", skipped)
        val countlyBundle = HashMap<String, Any?>()
        countlyBundle.put("skipped", skipped)

        // Firebase is always called first. If logEvent threw, the exception would propagate and
        // the second sink would not get the event.
        analytics.logEvent("tutorial_complete", bundle)
        countlyAnalytics.recordEvent("tutorial_complete", countlyBundle)

    }

    /**
     * logExplorationStopped uses the same userTriggered key, so start and stop events carry
     * payloads of the same shape.
     */
    fun logExplorationStarted(userTriggered: Boolean){
        val bundle = Bundle()
        bundle.putBoolean("userTriggered", userTriggered)

        val countlyBundle = HashMap<String, Any?>()
        countlyBundle.put("userTriggered", userTriggered)
        analytics.logEvent("start_exploration", bundle)
        countlyAnalytics.recordEvent("start_exploration", countlyBundle)
    }

    fun logExplorationStopped(userTriggered: Boolean){
        val bundle = Bundle()
        bundle.putBoolean("userTriggered", userTriggered)

        val countlyBundle = HashMap<String, Any?>()
        countlyBundle.put("userTriggered", userTriggered)

        analytics.logEvent("stop_exploration", bundle)
        countlyAnalytics.recordEvent("stop_exploration", countlyBundle)
    }

    /**
     * category_id may be null. Bundle.putString accepts a null value and the map stores null, so
     * the key is present on both sides even when no id is known.
     */
    fun logCategorySearchFailure(category_id: String?){
        val bundle = Bundle()
        bundle.putString("category_id", category_id)

        val countlyBundle = HashMap<String, Any?>()
        countlyBundle.put("category_id", category_id)

        analytics.logEvent("category_search_failed", bundle)
        countlyAnalytics.recordEvent("category_search_failed", countlyBundle)
    }

    /**
     * placeID is stored under the key office_id, as in logLeavingPlace. Most other place events in
     * this class use place_id instead.
     */
    fun logPlaceView(institutionID: String, placeID: String){
        val bundle = Bundle()
        bundle.putString("institution_id", institutionID)
        bundle.putString("office_id", placeID)

        val countlyBundle = HashMap<String, Any?>()
        countlyBundle.put("institution_id", institutionID)
        countlyBundle.put("office_id", placeID)

        analytics.logEvent("view_office_profile", bundle)
        countlyAnalytics.recordEvent("view_office_profile", countlyBundle)
    }

    fun logInstitutionView(institutionID: String){
        val bundle = Bundle()
        bundle.putString("institution_id", institutionID)

        val countlyBundle = HashMap<String, Any?>()
        countlyBundle.put("institution_id", institutionID)

        analytics.logEvent("view_institution_profile", bundle)
        countlyAnalytics.recordEvent("view_institution_profile", countlyBundle)
    }

    fun logEventView(eventID: String){
        val bundle = Bundle()
        bundle.putString("event_id", eventID)

        val countlyBundle = HashMap<String, Any?>()
        countlyBundle.put("event_id", eventID)

        analytics.logEvent("view_event_profile", bundle)
        countlyAnalytics.recordEvent("view_event_profile", countlyBundle)
    }

    /**
     * logPlaceShare, logInstitutionShare and logEventShare all send the event name share. Reports
     * can tell them apart only by which key is present: place_id, institution_id, or no parameters
     * at all.
     */
    fun logPlaceShare(placeId: String) {
        val bundle = Bundle()
        bundle.putString("place_id", placeId)

        val countlyBundle = HashMap<String, Any?>()
        countlyBundle.put("place_id", placeId)

        analytics.logEvent("share", bundle)
        countlyAnalytics.recordEvent("share", countlyBundle)
    }

    fun logInstitutionShare(institutionID: String){
        val bundle = Bundle()
        bundle.putString("institution_id", institutionID)

        val countlyBundle = HashMap<String, Any?>()
        countlyBundle.put("institution_id", institutionID)

        analytics.logEvent("share", bundle)
        countlyAnalytics.recordEvent("share", countlyBundle)
    }

    fun logEventShare(){
        analytics.logEvent("share", null)
        countlyAnalytics.recordEvent("share",null)
    }

    /**
     * elapsedTime is passed through as a long with no conversion, so its unit is whatever the
     * caller measured.
     */
    fun logIntersectionsLoad(elapsedTime: Long){
        val bundle = Bundle()
        bundle.putLong("elapsed_time", elapsedTime)

        val countlyBundle = HashMap<String, Any?>()
        countlyBundle.put("elapsed_time", elapsedTime)

        analytics.logEvent("intersections_load", bundle)
        countlyAnalytics.recordEvent("intersections_load", countlyBundle)
    }

    /**
     * Failure counterpart of logIntersectionsLoad: it uses the same elapsed_time key under a
     * different event name.
     */
    fun logIntersectionsGetFailed(elapsedTime: Long){
        val bundle = Bundle()
        bundle.putLong("elapsed_time", elapsedTime)

        val countlyBundle = HashMap<String, Any?>()
        countlyBundle.put("elapsed_time", elapsedTime)

        analytics.logEvent("intersections_get_error", bundle)
        countlyAnalytics.recordEvent("intersections_get_error", countlyBundle)
    }

    /**
     * logPlacesGetFailed uses the same two keys, so successes and failures can be split by the
     * same source value.
     */
    fun logPlacesLoad(elapsedTime: Long, source: String){
        val bundle = Bundle()
        bundle.putLong("elapsed_time", elapsedTime)
        bundle.putString("source", source)

        val countlyBundle = HashMap<String, Any?>()
        countlyBundle.put("elapsed_time", elapsedTime)
        countlyBundle.put("source", source)

        analytics.logEvent("places_load", bundle)
        countlyAnalytics.recordEvent("places_load", countlyBundle)
    }

    fun logPlacesGetFailed(elapsedTime: Long, source: String){
        val bundle = Bundle()
        bundle.putLong("elapsed_time", elapsedTime)
        bundle.putString("source", source)

        val countlyBundle = HashMap<String, Any?>()
        countlyBundle.put("elapsed_time", elapsedTime)
        countlyBundle.put("source", source)

        analytics.logEvent("places_get_error", bundle)
        countlyAnalytics.recordEvent("places_get_error", countlyBundle)
    }

    /**
     * message is stored verbatim on both sides, with no length limit applied here.
     */
    fun logNearbyPlaces(message: String){
        val bundle = Bundle()
        bundle.putString("message", message)

        val countlyBundle = HashMap<String, Any?>()
        countlyBundle.put("message", message)
        analytics.logEvent("nearby_places", bundle)
        countlyAnalytics.recordEvent("nearby_places", countlyBundle)
    }

    /**
     * No parameters are sent, so these favourite events do not say which item was added or
     * removed.
     */
    fun logFavouriteAdd(){
        analytics.logEvent("favourite_add", null)
        countlyAnalytics.recordEvent("favourite_add", null)
    }

    fun logFavouriteRemove(){
        analytics.logEvent("favourite_remove", null)
        countlyAnalytics.recordEvent("favourite_remove", null)
    }

    fun logOpenMarket() {
        analytics.logEvent("open_market", null)
        countlyAnalytics.recordEvent("open_market", null)
    }

    fun logVisitSite(){
        analytics.logEvent("visit_site", null)
        countlyAnalytics.recordEvent("visit_site", null)
    }

    fun logLogout(){
        analytics.logEvent("logout", null)
        countlyAnalytics.recordEvent("logout", null)
    }

    fun logPreferenceChanged(){
        analytics.logEvent("preference_change", null)
        countlyAnalytics.recordEvent("preference_change", null)
    }

    /**
     * Each call yields one videocall_info event. dataCreator contributes four ids (place,
     * institution, user creator, event) copied into both payloads.
     */
    fun logRemoteAssistanceCall(callStatus: String, provenance: String, connectionTime: Long, waitingTime: Long, dateConnection: String, latitude: Double, longitude: Double, dataCreator: DataCreator, errorMessage: String? = null) {
        val bundle = Bundle()
        bundle.putString("call_status", callStatus)
        bundle.putString("provenance", provenance)
        // toInt() keeps only the low 32 bits of the Long. Values above 2147483647 wrap; for
        // example, 2147483648 becomes -2147483648.
        bundle.putInt("connection_time", connectionTime.toInt())
        bundle.putInt("waiting_time", waitingTime.toInt())
        bundle.putString("date_connection", dateConnection)
        bundle.putDouble("latitude", latitude)
        bundle.putDouble("longitude", longitude)
        bundle.putString("place_id", dataCreator.placeId)
        bundle.putString("institution_id", dataCreator.institutionId)
        bundle.putString("user_creator", dataCreator.userId)
        bundle.putString("event_id", dataCreator.eventId)

        val countlyBundle = HashMap<String, Any?>()
        countlyBundle.put("call_status", callStatus)
        countlyBundle.put("provenance", provenance)
        // The map also stores the Int, not the original Long, so both sinks see the same converted
        // number.
        countlyBundle.put("connection_time", connectionTime.toInt())
        countlyBundle.put("waiting_time", waitingTime.toInt())
        countlyBundle.put("date_connection", dateConnection)
        countlyBundle.put("latitude", latitude)
        countlyBundle.put("longitude", longitude)
        countlyBundle.put("place_id", dataCreator.placeId)
        countlyBundle.put("institution_id", dataCreator.institutionId)
        countlyBundle.put("user_creator", dataCreator.userId)
        countlyBundle.put("event_id", dataCreator.eventId)

        // The error key is added only when errorMessage is non-null. A call without an error has
        // no error key at all, rather than an empty or null one.
        if(errorMessage != null) {
            bundle.putString("error", errorMessage)
            countlyBundle.put("error", errorMessage)
        }

        analytics.logEvent("videocall_info", bundle)
        countlyAnalytics.recordEvent("videocall_info", countlyBundle)
    }

    /**
     * This event uses the keys parent_place and institution, unlike the place_id and
     * institution_id keys used by most events here.
     */
    fun logSubPlacesSearch(query: String, parentPlaceId: String, parentInstitutionId: String) {
        val bundle = Bundle()
        bundle.putString("parent_place", parentPlaceId)
        bundle.putString("institution", parentInstitutionId)
        bundle.putString("query", query)


        val countlyBundle = HashMap<String, Any?>()
        countlyBundle.put("parent_place", parentPlaceId)
        countlyBundle.put("institution", parentInstitutionId)
        countlyBundle.put("query", query)

        analytics.logEvent("sub_place_search", bundle)
        countlyAnalytics.recordEvent("sub_place_search", countlyBundle)
    }

    /**
     * It uses the same three keys as logSubPlacesSearch plus the chosen place_id. A selection can
     * be matched to its search by query, parent_place and institution.
     */
    fun logSubPlacesSearchResultSelected(query: String, parentPlaceId: String, parentInstitutionId: String, placeId: String) {
        val bundle = Bundle()
        bundle.putString("parent_place", parentPlaceId)
        bundle.putString("institution", parentInstitutionId)
        bundle.putString("query", query)
        bundle.putString("place_id", placeId)

        val countlyBundle = HashMap<String, Any?>()
        countlyBundle.put("parent_place", parentPlaceId)
        countlyBundle.put("institution", parentInstitutionId)
        countlyBundle.put("query", query)
        countlyBundle.put("place_id", placeId)

        analytics.logEvent("sub_place_search_result_selected", bundle)
        countlyAnalytics.recordEvent("sub_place_search_result_selected", countlyBundle)
    }

    fun logPlacesSearch(query: String) {
        val bundle = Bundle()
        bundle.putString("query", query)

        val countlyBundle = HashMap<String, Any?>()
        countlyBundle.put("query", query)

        analytics.logEvent("explorer_search", bundle)
        countlyAnalytics.recordEvent("explorer_search", countlyBundle)
    }

    /**
     * It uses the same query key as logPlacesSearch under a different event name, so search and
     * selection counts can be compared per query.
     */
    fun logPlacesSearchResultSelected(query: String, placeId: String) {
        val bundle = Bundle()
        bundle.putString("query", query)
        bundle.putString("place_id", placeId)

        val countlyBundle = HashMap<String, Any?>()
        countlyBundle.put("query", query)
        countlyBundle.put("place_id", placeId)

        analytics.logEvent("explorer_search_result_selected", bundle)
        countlyAnalytics.recordEvent("explorer_search_result_selected", countlyBundle)
    }


    /**
     * Sends start_tutorial_manual, an event separate from tutorial_begin. It does not also send
     * tutorial_begin.
     */
    fun startTutorial(){
        analytics.logEvent("start_tutorial_manual", null)
        countlyAnalytics.recordEvent("start_tutorial_manual", null)
    }

    fun logShareApp() {
        analytics.logEvent("share_app", null)
        countlyAnalytics.recordEvent("share_app", null)
    }

    /**
     * Uses the standard Firebase select_content event with CONTENT_TYPE set to app_section.
     * logCategorySearch sends the same event with category_search, so CONTENT_TYPE is the only
     * field that tells them apart.
     */
    fun logAppSectionContent(appSection: String) {
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "app_section")
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, appSection)

        val countlyBundle = HashMap<String, Any?>()
        // The map reuses the Firebase parameter constants as its keys, so both sinks receive the
        // same key names.
        countlyBundle.put(FirebaseAnalytics.Param.CONTENT_TYPE, "app_section")
        countlyBundle.put(FirebaseAnalytics.Param.ITEM_ID, appSection)

        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle)
        countlyAnalytics.recordEvent(FirebaseAnalytics.Event.SELECT_CONTENT, countlyBundle)
    }

    fun logCategorySearch(category: String) {
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "category_search")
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, category)

        val countlyBundle = HashMap<String, Any?>()
        countlyBundle.put(FirebaseAnalytics.Param.CONTENT_TYPE, "category_search")
        countlyBundle.put(FirebaseAnalytics.Param.ITEM_ID, category)

        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle)
        countlyAnalytics.recordEvent(FirebaseAnalytics.Event.SELECT_CONTENT, countlyBundle)
    }

    /**
     * The event is named after the category opened, as its analytics event id gives it.
     */
    fun logCategorySelection(eventName: String) {
        // The caller's string is used directly as the event name on both sinks. It must therefore
        // already meet Firebase's own naming limits.
        analytics.logEvent(eventName, null)
        countlyAnalytics.recordEvent(eventName, null)
    }

    fun logExplorationScope(scopeName: String) {
        val bundle = Bundle()
        bundle.putString("scope_name", scopeName)

        val countlyBundle = HashMap<String, Any?>()
        countlyBundle.put("scope_name", scopeName)

        analytics.logEvent("exploration_scope", bundle)
        countlyAnalytics.recordEvent("exploration_scope", countlyBundle)
    }

    /**
     * actionStr becomes the event name. A non-null params becomes a one-entry payload on both
     * sides; for example, Pair("type", "web") gives type=web. When params is null, both sinks get
     * a null payload.
     */
    fun logPropertyClick(actionStr: String, params: Pair<String, String>?) {
        val bundle = if (params != null) {
            Bundle().apply {
                putString(params.first, params.second)
            }
        } else {
            null
        }

        val countlyBundle = if (params != null) {
            HashMap<String, Any?>().apply {
                put(params.first, params.second)
            }
        } else {
            null
        }

        analytics.logEvent(actionStr, bundle)
        countlyAnalytics.recordEvent(actionStr, countlyBundle)
    }

    /**
     * The Firebase Bundle keys the institution as parentInstitution, while the map uses
     * parent_institution. notif_id is the same on both sides. Queries must use each sink's own
     * key; the same split applies in logNotificationWatched and both news methods.
     */
    fun logNotificationRemoved(notification: Notification) {
        val bundle = Bundle()
        bundle.putString("notif_id", notification.id)
        bundle.putString("parentInstitution", notification.parentInstitution)

        val countlyBundle = HashMap<String, Any?>()
        countlyBundle.put("notif_id", notification.id)
        countlyBundle.put("parent_institution", notification.parentInstitution)

        analytics.logEvent("notification_remove", bundle)
        countlyAnalytics.recordEvent("notification_remove", countlyBundle)
    }

    fun logNotificationWatched(notification: Notification) {
        val bundle = Bundle()
        bundle.putString("notif_id", notification.id)
        bundle.putString("parentInstitution", notification.parentInstitution)

        val countlyBundle = HashMap<String, Any?>()
        countlyBundle.put("notif_id", notification.id)
        countlyBundle.put("parent_institution", notification.parentInstitution)

        analytics.logEvent("notification_view", bundle)
        countlyAnalytics.recordEvent("notification_view", countlyBundle)
    }

    /**
     * title is stored as-is, alongside the news id, under the same key on both sinks.
     */
    fun logOpenedSharedNews(news: News) {
        val bundle = Bundle()
        bundle.putString("parentInstitution", news.parentInstitution)
        bundle.putString("news_id", news.id)
        bundle.putString("title", news.title)

        val countlyBundle = HashMap<String, Any?>()
        countlyBundle.put("parent_institution", news.parentInstitution)
        countlyBundle.put("news_id", news.id)
        countlyBundle.put("title", news.title)

        analytics.logEvent("opened_shared_news", bundle)
        countlyAnalytics.recordEvent("opened_shared_news", countlyBundle)
    }

    fun logNewsShare(news: News) {
        val bundle = Bundle()
        bundle.putString("parentInstitution", news.parentInstitution)
        bundle.putString("news_id", news.id)
        bundle.putString("title", news.title)

        val countlyBundle = HashMap<String, Any?>()
        countlyBundle.put("parent_institution", news.parentInstitution)
        countlyBundle.put("news_id", news.id)
        countlyBundle.put("title", news.title)

        analytics.logEvent("share_news", bundle)
        countlyAnalytics.recordEvent("share_news", countlyBundle)
    }

    /**
     * Both arguments are nullable, and a null is stored as a present key with a null value.
     */
    fun logLinkLzPlaceShared(placeId: String?, source: String?) {
        val bundle = Bundle()
        bundle.putString("place_id", placeId)
        bundle.putString("source", source)

        val countlyBundle = HashMap<String, Any?>()
        countlyBundle.put("place_id", placeId)
        countlyBundle.put("source", source)

        analytics.logEvent("link_lz_place_shared", bundle)
        countlyAnalytics.recordEvent("link_lz_place_shared", countlyBundle)
    }

    /**
     * The coordinates use the lat and lng keys, the same as the geocode events.
     */
    fun logLinkGeoPlaceShared(name: String?, source: String?, latitude: Double, longitude: Double) {
        val bundle = Bundle()
        bundle.putString("name", name)
        bundle.putString("source", source)
        bundle.putDouble("lat", latitude)
        bundle.putDouble("lng", longitude)

        val countlyBundle = HashMap<String, Any?>()
        countlyBundle.put("name", name)
        countlyBundle.put("source", source)
        countlyBundle.put("lat", latitude)
        countlyBundle.put("lng", longitude)

        analytics.logEvent("link_geo_place_shared", bundle)
        countlyAnalytics.recordEvent("link_geo_place_shared", countlyBundle)
    }

    /**
     * time goes under elapsed_time and placeID under office_id. The event name left_office is
     * different from left_polygon, which logLeftPlace sends with place_id.
     */
    fun logLeavingPlace(institutionID: String, placeID: String, time: Long){
        val bundle = Bundle()
        bundle.putString("institution_id", institutionID)
        bundle.putString("office_id", placeID)
        bundle.putLong("elapsed_time", time)


        val countlyBundle = HashMap<String, Any?>()
        countlyBundle.put("institution_id", institutionID)
        countlyBundle.put("office_id", placeID)
        countlyBundle.put("elapsed_time", time)

        analytics.logEvent("left_office", bundle)
        countlyAnalytics.recordEvent("left_office", countlyBundle)
    }

    /**
     * message is recorded verbatim; nothing here trims or filters it.
     */
    fun logTokenFailure(message: String) {
        val bundle = Bundle()
        bundle.putString("message", message)


        val countlyBundle = HashMap<String, Any?>()
        countlyBundle.put("message", message)

        analytics.logEvent("token_failure", bundle)
        countlyAnalytics.recordEvent("token_failure", countlyBundle)
    }

    /**
     * No caller input is used; source is always the literal android on both sinks.
     */
    fun logVoiPositionUser() {
        val bundle = Bundle()
        bundle.putString("source", "android")

        val countlyBundle = HashMap<String, Any?>()
        countlyBundle.put("source", "android")

        analytics.logEvent("voi_position_user", bundle)
        countlyAnalytics.recordEvent("voi_position_user", countlyBundle)
    }

    /**
     * logWhereIAmUiError and logWhereIAmPeriodic share this single elapsed_time key and differ
     * only in event name.
     */
    fun logWhereIAmUi(elapsedTime: Long) {
        val bundle = Bundle()
        bundle.putLong("elapsed_time", elapsedTime)

        val countlyBundle = HashMap<String, Any?>()
        countlyBundle.put("elapsed_time", elapsedTime)

        analytics.logEvent("ui_where_i_am", bundle)
        countlyAnalytics.recordEvent("ui_where_i_am", countlyBundle)
    }

    fun logWhereIAmUiError(elapsedTime: Long) {
        val bundle = Bundle()
        bundle.putLong("elapsed_time", elapsedTime)

        val countlyBundle = HashMap<String, Any?>()
        countlyBundle.put("elapsed_time", elapsedTime)

        analytics.logEvent("ui_where_i_am_error", bundle)
        countlyAnalytics.recordEvent("ui_where_i_am_error", countlyBundle)
    }

    fun logWhereIAmPeriodic(elapsedTime: Long) {
        val bundle = Bundle()
        bundle.putLong("elapsed_time", elapsedTime)

        val countlyBundle = HashMap<String, Any?>()
        countlyBundle.put("elapsed_time", elapsedTime)

        analytics.logEvent("ui_where_i_am_periodic", bundle)
        countlyAnalytics.recordEvent("ui_where_i_am_periodic", countlyBundle)
    }

    /**
     * This name has no ui_ prefix, unlike the three ui_where_i_am events. A report filtered on
     * that prefix will leave it out.
     */
    fun logWhereIAmPeriodicError(elapsedTime: Long, message: String) {
        val bundle = Bundle()
        bundle.putLong("elapsed_time", elapsedTime)
        bundle.putString("message", message)

        val countlyBundle = HashMap<String, Any?>()
        countlyBundle.put("elapsed_time", elapsedTime)
        countlyBundle.put("message", message)

        analytics.logEvent("where_i_am_periodic_error", bundle)
        countlyAnalytics.recordEvent("where_i_am_periodic_error", countlyBundle)
    }

    /**
     * Returns the UploadTask without attaching listeners. Callers must observe it to learn whether
     * the upload succeeded.
     */
    fun logIndoorData(contents: String): UploadTask {
        // No time zone is set, so the timestamp uses the device's default zone. Locale.US keeps
        // the digits ASCII whatever the device language.
        val dateFormatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US)
        // Build.MODEL is inserted unchanged, so any spaces in the model name appear in the object
        // path. Two uploads stamped in the same millisecond on the same model target the same
        // path.
        val filename = String.format("%s_%s.csv", Build.MODEL, dateFormatter.format(Date()))

        val storageRef = FirebaseStorage.getInstance().reference
        val logsRef = storageRef.child(String.format("logs/%s", filename))

        // Kotlin's toByteArray() with no argument encodes as UTF-8.
        val data = contents.toByteArray()
        return logsRef.putBytes(data)
    }

    /**
     * Forward geocoding: address is always sent. lat and lng are added only when location is
     * non-null, and error only when given. Reverse requests share the geocode_request name but
     * have no address key.
     */
    fun logGeocode(functionality: String, address: String, location: Location?, errorMessage: String? = null) {
        val bundle = Bundle()
        bundle.putString("functionality", functionality)
        bundle.putString("address", address)

        val countlyBundle = HashMap<String,Any?>()
        countlyBundle.put("functionality", functionality)
        countlyBundle.put("address", address)

        if (location != null) {
            bundle.putDouble("lat", location.latitude)
            bundle.putDouble("lng", location.longitude)

            countlyBundle.put("lat", location.latitude)
            countlyBundle.put("lng", location.longitude)
        }

        if (errorMessage != null) {
            bundle.putString("error", errorMessage)
            countlyBundle.put("error", errorMessage)
        }

        analytics.logEvent("geocode_request", bundle)
        countlyAnalytics.recordEvent("geocode_request", countlyBundle)
    }

    /**
     * A fresh Bundle and map are handed over because the helper fills and sends them. No extra
     * step runs, so only location data and any error are recorded.
     */
    fun logReverseGeocode(functionality: String, location: Location, errorMessage: String? = null) {
        logReverseGeocodeAndExecuteMethod(Bundle(), HashMap(), functionality, location, errorMessage)
    }

    /**
     * The payloads are created here, not inside the helper. That lets the lambda write into the
     * same objects the helper sends afterwards.
     */
    fun logReverseGeocodeWithAddress(functionality: String, location: Location, address: LzAddress, errorMessage: String? = null) {
        val bundle = Bundle()
        val countlyBundle = HashMap<String, Any?>()
        logReverseGeocodeAndExecuteMethod(bundle, countlyBundle, functionality, location, errorMessage) {
            addAddressDataToBundleIfValid(functionality, address, bundle, countlyBundle)
        }
    }

    /**
     * Fills the payload in a fixed order: functionality, lat and lng, then the optional method,
     * then error, then the send. Anything method adds is therefore included, and it could replace
     * an earlier key with the same name.
     */
    private fun logReverseGeocodeAndExecuteMethod(bundle: Bundle, countlyBundle: HashMap<String, Any?>, functionality: String, location: Location, errorMessage: String? = null, method: (() -> Unit)? = null) {
        addLocationDataToBundle(functionality, location, bundle, countlyBundle)

        // method is null for plain reverse geocoding, so this step is skipped.
        method?.invoke()

        if (errorMessage != null) {
            bundle.putString("error", errorMessage)
            countlyBundle.put("error", errorMessage)
        }

        analytics.logEvent("geocode_request", bundle)
        countlyAnalytics.recordEvent("geocode_request", countlyBundle)
    }

    private fun addLocationDataToBundle(functionality: String, location: Location, bundle: Bundle, countlyBundle: HashMap<String, Any?>) {
        bundle.putString("functionality", functionality)
        bundle.putDouble("lat", location.latitude)
        bundle.putDouble("lng", location.longitude)

        countlyBundle.put("functionality", functionality)
        countlyBundle.put("lat", location.latitude)
        countlyBundle.put("lng", location.longitude)
    }

    /**
     * When the check fails, the payload keeps only location data and no user property changes. For
     * example, functionality my_location with non-blank city and municipality writes all three
     * fields; the same address under any other functionality writes nothing.
     */
    private fun addAddressDataToBundleIfValid(functionality: String, address: LzAddress, bundle: Bundle, countlyBundle: HashMap<String, Any?>) {
        if (hasAddressValidMunicipality(functionality, address)) {
            // Firebase user properties stay set for later events, so these values carry past this
            // one request.
            analytics.setUserProperty("city", address.city)
            analytics.setUserProperty("municipality", address.municipality)
            analytics.setUserProperty("region", address.region)

            bundle.putString("city", address.city)
            bundle.putString("municipality", address.municipality)
            bundle.putString("region", address.region)

            countlyAnalytics.addUserProperty("city", address.city)
            countlyAnalytics.addUserProperty("municipality", address.municipality)
            countlyAnalytics.addUserProperty("region", address.region)

            countlyBundle.put("city", address.city)
            countlyBundle.put("municipality", address.municipality)
            countlyBundle.put("region", address.region)
        }
    }

    /**
     * Region is not checked, so a blank region is still written once city and municipality pass.
     */
    private fun hasAddressValidMunicipality(functionality: String, address: LzAddress): Boolean =
        functionality == "my_location" && address.municipality.isNotBlank() && address.city.isNotBlank()

    /**
     * Sends left_polygon with place_id and institution_id; logEnterPlace sends enter_polygon with
     * the same keys.
     */
    fun logLeftPlace(placeId: String, institutionId: String) {
        val bundle = Bundle()
        bundle.putString("place_id", placeId)
        bundle.putString("institution_id", institutionId)

        val countlyBundle = HashMap<String, Any?>()
        countlyBundle.put("place_id", placeId)
        countlyBundle.put("institution_id", institutionId)

        analytics.logEvent("left_polygon", bundle)
        countlyAnalytics.recordEvent("left_polygon", countlyBundle)
    }

    fun logEnterPlace(placeId: String, institutionId: String) {
        val bundle = Bundle()
        bundle.putString("place_id", placeId)
        bundle.putString("institution_id", institutionId)

        val countlyBundle = HashMap<String, Any?>()
        countlyBundle.put("place_id", placeId)
        countlyBundle.put("institution_id", institutionId)

        analytics.logEvent("enter_polygon", bundle)
        countlyAnalytics.recordEvent("enter_polygon", countlyBundle)
    }

    /**
     * Coordinates are passed straight through under lat and lng; no rounding is applied.
     */
    fun logNoNearbyPlacesNotification(lat: Double, lng: Double) {
        val bundle = Bundle()
        bundle.putDouble("lat", lat)
        bundle.putDouble("lng", lng)

        val countlyBundle = HashMap<String, Any?>()
        countlyBundle.put("lat", lat)
        countlyBundle.put("lng", lng)

        analytics.logEvent("no_nearby_places_notification", bundle)
        countlyAnalytics.recordEvent("no_nearby_places_notification", countlyBundle)
    }

    fun logAnnouncedMessagePoint(messagePoint: MessagePoint, institutionId: String?) {
        // Nothing is sent to either sink when institutionId is null, empty or only whitespace.
        if(institutionId != null && !institutionId.isBlank()) {
            val bundle = Bundle()
            // This event keys longitude as lon, while the other events here use lng.
            bundle.putDouble("lat",messagePoint.latitude)
            bundle.putDouble("lon",messagePoint.longitude)
            bundle.putString("messagepoint_id",messagePoint.id)

            val countlyBundle = HashMap<String, Any?>()
            countlyBundle.put("lat",messagePoint.latitude)
            countlyBundle.put("lon",messagePoint.longitude)
            countlyBundle.put("messagepoint_id",messagePoint.id)

            // associated_place_id is written only when associatedPlace is non-null. Otherwise the
            // key is absent.
            messagePoint.associatedPlace?.let {
                bundle.putString("associated_place_id", messagePoint.associatedPlace)

                countlyBundle.put("associated_place_id",messagePoint.associatedPlace)
            }

            // office_id holds parentPlace and is written whether or not an associated place was
            // added.
            bundle.putString("office_id", messagePoint.parentPlace)
            bundle.putString("institution_id",institutionId)

            countlyBundle.put("office_id", messagePoint.parentPlace)
            countlyBundle.put("institution_id",institutionId)

            analytics.logEvent("messagepoint_announced", bundle)
            countlyAnalytics.recordEvent("messagepoint_announced", countlyBundle)
        }
    }
}
