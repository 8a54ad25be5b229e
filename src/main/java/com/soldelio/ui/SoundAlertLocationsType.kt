/*
 * Jackson type token that makes the sound-alert config parse as a country-to-cities map.
 */
package com.soldelio.ui

import com.fasterxml.jackson.core.type.TypeReference

class SoundAlertLocationsType : TypeReference<Map<String, List<String>>>()
