/*
 * Formats a timestamp and data pair as one CSV line and holds the header rows for the wifi,
 * beacon, location and sensor logs.
 */
package com.soldelio.ui.beaconslogs

data class LogLine(
  val timestamp: String? = null,
  val data: String? = null
) {

  companion object {
    const val HEADER_WIFI = "timestamp,wifi_interface,is_connected,connection_type," +
      "wifi_ssid,wifi_bssid,rssi\n"
    const val HEADER_BEACONS = "timestamp,id,rssi,distance\n"
    const val HEADER_LOCATION_GPS = "timestamp,loc_gps_lat,loc_gps_lng,accuracy\n"
    const val HEADER_LOCATION_SELECTED = "timestamp,loc_selected_lat,loc_selected_lng,accuracy\n"
    const val HEADER_SENSOR = "timestamp,x,y,z\n"
    const val HEADER_RV = "timestamp,x,y,z,cos(theta/2),heading_accuracy\n"
  }

  override fun toString(): String {
    // A null field prints as the text null; the trailing newline matches the headers.
    return "$timestamp,$data\n"
  }
}
