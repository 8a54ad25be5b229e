/*
 * Declares the HTTP endpoints the app calls for map images and tiles, place and category search,
 * routing and geocoding, transit vehicles and stops, user actions, video assistance rooms and
 * cached place data. Retrofit builds the implementation. Most methods return a Call that sends
 * nothing until the caller executes or enqueues it, while the suspend methods send their request
 * when awaited. Several paths are declared twice, with different result types or call styles.
 * Paths that begin with a slash replace any path segment of the base URL, while the others are
 * appended to it.
 */
package com.soldelio.network

import com.soldelio.data.AutocompleteResult
import com.soldelio.data.CategoryQueryResult
import com.soldelio.data.GeoQueryResult
import com.soldelio.data.GeocodeResult
import com.soldelio.data.Intersection
import com.soldelio.data.LastUpdateCacheResponse
import com.soldelio.data.LzAssistanceRoomResponse
import com.soldelio.data.MapUrlResponse
import com.soldelio.data.MessagePointDistancesDTO
import com.soldelio.data.VideoCallHistory
import com.soldelio.data.WhereIAmResult
import com.soldelio.data.place.PlaceItem
import com.soldelio.data.routing.LzAddress
import com.soldelio.data.routing.Route
import com.soldelio.data.transport.TransportVehicle
import com.soldelio.data.transport.VehiclesWithSchedulesResponse
import com.soldelio.data.web.Beacon
import com.soldelio.data.web.Institution
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface LzFirebaseApi {

    /**
     * Uses the same path as requestMapSource, but here the JSON reply is parsed into
     * MapUrlResponse and each null id is dropped from the query.
     */
    @GET("/storage/maps")
    fun requestMapUrl(
        @Query("institution_id") institutionId: String?,
        @Query("place_id") placeId: String?,
        @Query("image_id") imageId: String?
    ): Call<MapUrlResponse>


    /**
     * Returns the raw body so the tile bytes reach the caller unparsed. zoom, x and y are always
     * sent because they are non-null Ints, and the caller must close the ResponseBody after
     * reading it.
     */
    @GET("/storage/maps")
    fun requestMapSource(
        @Query("institution_id") institutionId: String?,
        @Query("place_id") placeId: String?,
        @Query("floor_id") floorId: String?,
        @Query("zoom") zoom: Int,
        @Query("x") x: Int,
        @Query("y") y: Int
    ): Call<ResponseBody>


    /**
     * The nullable type argument allows the parsed body to be null, so callers must check it even
     * when the request succeeds.
     */
    @GET("search/place_autocomplete")
    fun placeAutocomplete(@Query("place_id") placeId: String?): Call<PlaceItem?>


    /**
     * Typed lookup of one place; placeRaw sends the same request.
     */
    @GET("search/place")
    fun place(@Query("place_id") placeId: String?): Call<PlaceItem>


    /**
     * Same request as place, but the body becomes a plain key-value map, so fields that PlaceItem
     * does not declare can still be read.
     */
    @GET("search/place")
    fun placeRaw(@Query("place_id") placeId: String?): Call<Map<String, Any?>>


    /**
     * Both lat and lng are always sent, and the results come wrapped in GeoQueryResult, as in
     * intersections.
     */
    @GET("routing/places")
    fun places(
        @Query("lat") lat: Double,
        @Query("lng") lng: Double
    ): Call<GeoQueryResult<PlaceItem.PlaceList>>


    @GET("routing/intersections")
    fun intersections(
        @Query("lat") lat: Double,
        @Query("lng") lng: Double
    ): Call<GeoQueryResult<Intersection.List>>


    /**
     * types is passed as one ready-made string. Retrofit only URL-encodes it, so the caller must
     * build its format before the call.
     */
    @GET("search/category")
    fun categorySearch(
        @Query("lat") lat: Double,
        @Query("lng") lng: Double,
        @Query("types") jsonTypes: String?
    ): Call<GeoQueryResult<PlaceItem.PlaceList>>


    /**
     * This GET and the two POST overloads below share one path; the HTTP method decides between
     * reading a shared place and sharing one.
     */
    @GET("useractions/shared_place")
    fun getSharedPlace(@Query("place_id") placeId: String): Call<PlaceItem>


    @POST("useractions/shared_place")
    @FormUrlEncoded
    fun sharePlace(@Field("place_id") placeId: String): Call<ResponseBody>


    /**
     * Overload of sharePlace that sends raw coordinates as the form fields lat and lng instead of
     * a place id.
     */
    @POST("useractions/shared_place")
    @FormUrlEncoded
    fun sharePlace(
                    @Field("lat") lat: Double,
                    @Field("lng") lng: Double
    ): Call<ResponseBody>


    /**
     * Same path and parameters as categorySearch, but the reply is parsed as institutions inside
     * CategoryQueryResult, and the Call itself is declared nullable.
     */
    @GET("search/category")
    fun categorySearchInst(
        @Query("lat") lat: Double,
        @Query("lng") lng: Double,
        @Query("types") jsonTypes: String?
    ): Call<CategoryQueryResult<Institution.InstitutionList>>?


    @GET("search/places_by_text_search")
    fun searchWithText(
        @Query("lat") lat: Double, @Query("lng") lng: Double,
        @Query("input") input: String
    ): Call<PlaceItem.PlaceList?>?


    @GET("search/places_by_institution_and_filters")
    fun placesByInstitutionAndFilters(
        @Query("input") input: String?,
        @Query("institution_id") institutionId: String?,
        @Query("parentPlaces") parentPlaces: List<String?>?,
        @Query("lang") lang: String?
    ): Call<PlaceItem.PlaceList>?


    @GET("search/detailed_autocomplete")
    fun detailedAutocomplete(
        @Query("lat") lat: Double, @Query("lng") lng: Double,
        @Query("input") input: String
    ): Call<PlaceItem.PlaceList?>?


    @GET("search/autocomplete")
    fun autocomplete(
        @Query("lat") lat: Double, @Query("lng") lng: Double,
        @Query("input") input: String
    ): Call<AutocompleteResult.List?>?


    @GET("search/offices")
    fun institutionPlaces(
        @Query("institution_id") institutionId: String?,
        @Query("lat") lat: Double,
        @Query("lng") lng: Double
    ): Call<GeoQueryResult<PlaceItem.PlaceList>>


    /**
     * Same place_id lookup shape as place, on a different path, with both the Call and its body
     * typed nullable.
     */
    @GET("search/lz_place")
    fun lzPlace(@Query("place_id") placeID: String?): Call<PlaceItem?>?


    @GET("/routing/route")
    fun getRoute(
        @Query("fromLatLng") fromLatLng: String?,
        @Query("toLatLng") toLatLng: String?,
        @Query("travelMode") travelMode: String?,
        @Query("fromFloor") fromFloor: String? = null,
        @Query("toFloor") toFloor: String? = null,
        @Query("fromBuilding") fromBuilding: String? = null,
        @Query("toBuilding") toBuilding: String? = null,
        @Query("reducedMobility") reducedMobility: Double? = null,
        @Query("announceFormat") announceFormat: String?,
        @Query("userBearing") userBearing: Double,
        @Query("unitSystem") unitSystem: String?
    ): Call<List<Route>?>


    /**
     * The leading slash makes this path resolve from the host root; data_model travels as an
     * integer query value.
     */
    @GET("/useractions/migrate")
    fun migrateUser(@Query("data_model") dataModel: Int): Call<ResponseBody>?


    @POST("useractions/finish_session")
    fun finishSession(): Call<ResponseBody>

    /**
     * Form-encoded POST, so latitude and longitude go in the request body rather than in the URL.
     */
    @FormUrlEncoded
    @POST("useractions/position")
    fun position(
        @Field("latitude") lat: Double,
        @Field("longitude") lng: Double
    ): Call<ResponseBody>

    /**
     * The secondsPassed argument is sent under the field name arg_number, alongside the operation
     * string.
     */
    @FormUrlEncoded
    @POST("/useractions/wallet")
    fun updateWalletOnCall(
            @Field("operation") operation: String,
            @Field("arg_number") secondsPassed: Int
    ): Call<ResponseBody>?


    @GET("/useractions/videocalls_history")
    fun videoCallHistory(): Call<MutableList<VideoCallHistory?>?>

    /**
     * The body may be null, and by its declared type so may the Call.
     */
    @GET("routing/nearest_street")
    fun nearestStreet(
        @Query("lat") lat: Double,
        @Query("lng") lng: Double
    ): Call<WhereIAmResult?>?

    @GET("/routing/geocode")
    fun geocode(@Query("address") address: String?): Call<List<GeocodeResult>>

    /**
     * Each element of the returned list may be null, as may the list itself.
     */
    @GET("/routing/reverse_geocode")
    fun reverseGeocode(
        @Query("lat") lat: Double,
        @Query("lng") lng: Double
    ): Call<List<LzAddress?>?>

    /**
     * All transit endpoints use root-relative paths; a null stopId drops the parameter.
     */
    @GET("/transport/vehicles")
    fun getTransportLines(@Query("stopId") stopId: String?): Call<List<TransportVehicle?>>


    /**
     * Fetch the stops for a specific transport vehicle
     */
    @GET("/transport/stops")
    fun getStopsForVehicle(
        @Query("vehicleId") vehicleId: String?,
        @Query("stopId") stopId: String?
    ): Call<List<PlaceItem>>


    /**
     * Fetch a specific vehicle
     */
    @GET("/transport/vehicle")
    fun getVehicle(@Query("vehicleId") vehicleId: String?): Call<TransportVehicle>


    /**
     * Fetch the vehicles, with their schedules, that stop at a specific stop
     */
    @GET("/transport/vehicles-with-schedules")
    fun getVehiclesWithSchedules(@Query("stopId") stopId: String?): Call<VehiclesWithSchedulesResponse>


    /**
     * DELETE request that carries the room name as a query parameter and returns the reply as a
     * string-to-string map.
     */
    @DELETE("/video/remoteAssistance")
    fun twilioDeleteRoom(@Query("assistanceRoom") assistanceRoom: String?): Call<MutableMap<String, String>>


    /**
     * Each element of selected_capabilities becomes its own repeated query parameter, e.g.
     * ["a","b"] yields selected_capabilities=a&selected_capabilities=b.
     */
    @GET("/video/remoteAssistance")
    fun twilioAccessToken(
            @Query("selected_capabilities") selected_capabilities: List<String>,
            @Query("event_id") event_id: String?,
        @Query("place_id") place_id: String?,
        @Query("selected_language") selected_language: String?
    ): Call<LzAssistanceRoomResponse>


    /**
     * The suspend form returns a Response, so a non-2xx status does not throw and must be read
     * from the Response. getLastUpdateCacheCall below sends the same request as a Call.
     */
    @GET("mobile/cache/lastUpdate")
    suspend fun getLastUpdateCache(@Query("place_id") placeId: String): Response<LastUpdateCacheResponse>
    /**
     * Callback or blocking twin of getLastUpdateCache, for code running outside coroutines.
     */
    @GET("mobile/cache/lastUpdate")
    fun getLastUpdateCacheCall(@Query("place_id") placeId: String): Call<LastUpdateCacheResponse>

    /**
     * A failed status still returns normally, so check isSuccessful before reading the beacon
     * list.
     */
    @GET("sdk/beaconsByPlace")
    suspend fun getBeaconsByPlace(@Query("targetPlace") targetPlace: String?): Response<List<Beacon>>

    /**
     * Same pairing as the lastUpdate methods: a suspend Response here and a Call form below, both
     * with a nullable body.
     */
    @GET("mobile/getMessagePointDistances")
    suspend fun getMessagePointsDistancesByPlace(@Query("targetPlace") targetPlace: String?): Response<MessagePointDistancesDTO?>
    @GET("mobile/getMessagePointDistances")
    fun getMessagePointsDistancesByPlaceCall(@Query("targetPlace") targetPlace: String?): Call<MessagePointDistancesDTO?>

}
