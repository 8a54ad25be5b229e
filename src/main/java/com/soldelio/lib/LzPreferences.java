/*
 * Each instance wraps two SharedPreferences files opened in private mode. Getters read with a
 * fixed default, and setters write one key at a time with apply, which updates memory at once and
 * writes to disk in the background. performMigrations has to run before list-preference keys are
 * read, because it rewrites non-string values under those keys. Category filter keys are built per
 * policy type and item, and removing them restores categoryFilterDefaults. Change listeners are
 * registered only on the user file, so edits to cached values never reach them.
 */
package com.soldelio.lib;

import android.content.Context;
import android.content.SharedPreferences;
import com.soldelio.data.place.ExplorationItem;
import com.soldelio.lib.exploration.announce.filter.CategoryVoiceAnnouncementsFilter.PolicyType;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;

/**
 * Typed access to the user's settings. They live in the "PREFERENCES_USER" file that the settings
 * screen edits, under the keys of its preferences; values a list preference shows are kept as
 * strings. Popup cooldowns and similar cached values live in a file of their own.
 */
public class LzPreferences {
    /**
     * The name of the file the settings screen edits; any code opening this name in the same
     * process sees the same values.
     */
    public static final String PREFERENCES_NAME = "PREFERENCES_USER";
    public static final String CACHED_VALUES_NAME = "PREFERENCES_CACHED_VALUES";

    /**
     * Integer key holding the last migration that performMigrations applied; it reads as zero when
     * none ran.
     */
    public static final String PREF_MIGRATION_VERSION = "PREF_MIGRATION_VERSION";
    public static final String PREF_LANGUAGE = "PREF_LANGUAGE";
    public static final String PREF_CURRENT_REGION = "PREF_CURRENT_REGION";
    public static final String PREF_CURRENT_CITY = "PREF_CURRENT_CITY";
    public static final String PREF_CURRENT_MUNICIPALITY = "PREF_CURRENT_MUNICIPALITY";
    public static final String PREF_MEASUREMENT_SYSTEM = "PREF_MEASUREMENT_SYSTEM";
    public static final String PREF_MEASUREMENT_SYSTEM_DEFAULT = "PREF_MEASUREMENT_SYSTEM_DEFAULT";
    public static final String PREF_HIGH_SPEED_ANNOUCEMENT_MODE = "PREF_HIGH_SPEED_ANNOUCEMENT_MODE";
    public static final String PREF_INTERSECTIONS_ANNOUNCEMENT_MODE = "PREF_INTERSECTIONS_ANNOUNCEMENT_MODE";
    public static final String PREF_GPS_SIGNAL_ANNOUNCEMENTS = "PREF_GPS_SIGNAL_ANNOUNCEMENTS";
    public static final String PREF_TTS_ENGINE = "PREF_TTS_ENGINE";
    public static final String PREF_TTS_ENGINE_NAME = "PREF_TTS_ENGINE_NAME";
    public static final String PREF_TTS_SPEED = "PREF_TTS_SPEED";
    public static final String PREF_TTS_WARNING = "PREF_TTS_WARNING";
    public static final String PREF_HIDE_DIALOG_CHANGE_TTS = "PREF_HIDE_DIALOG_CHANGE_TTS";
    public static final String PREF_DEBUG_ENABLED = "PREF_DEBUG_ENABLED";
    public static final String PREF_DEBUG_ARCS_ENABLED = "PREF_DEBUG_ARCS_ENABLED";
    public static final String PREF_SIMULATION_ENABLED = "PREF_SIMULATION_ENABLED";
    public static final String PREF_DEBUG_BEACONS_LIST = "PREF_DEBUG_BEACONS_LIST";
    public static final String PREF_DARK_THEME = "PREF_DARK_THEME";
    public static final String PREF_CATEGORY_LIST_LAYOUT = "PREF_CATEGORY_LIST_LAYOUT";
    /**
     * A prefix, not a full key: categoryFilterKey appends the policy id and the item id to it.
     */
    public static final String PREF_CATEGORY_FILTER = "PREF_CATEGORY_FILTER_";
    public static final String PREF_TUTORIAL_DONE = "PREF_TUTORIAL_DONE";
    public static final String PREF_FIRST_TIME_OPENED = "PREF_FIRST_TIME_OPENED";
    public static final String PREF_ACCOUNT_LOGIN_VERSION = "PREF_ACCOUNT_LOGIN_VERSION";
    public static final String PREF_MESSAGING_ID = "PREF_MESSAGING_ID";
    public static final String PREF_LATEST_OPENED_APP_VERSION = "PREF_LATEST_OPENED_APP_VERSION";
    public static final String PREF_LAST_TIME_EXPLORATION_STARTED = "PREF_LAST_TIME_EXPLORATION_STARTED";
    public static final String PREF_SEND_USER_LOCATION = "PREF_SEND_USER_LOCATION";
    public static final String PREF_SHOW_SECURITY_ALERT = "PREF_SHOW_SECURITY_ALERT";
    public static final String PREF_SHOW_SECURITY_FEATURE_ALERT = "PREF_SHOW_SECURITY_FEATURE_ALERT";
    public static final String PREF_SHOW_LOCATION_ALERT = "PREF_SHOW_LOCATION_ALERT";
    public static final String PREF_SHOW_ACTIVATE_WIFI = "PREF_SHOW_ACTIVATE_WIFI";
    public static final String PREF_SHOW_CALIBRATION_MESSAGE = "PREF_SHOW_CALIBRATION_MESSAGE";
    public static final String PREF_SHOW_OVER_LOCK_SCREEN = "PREF_SHOW_OVER_LOCK_SCREEN";
    public static final String PREF_AUTOMATIC_BLUETOOTH_TURN_ON = "PREF_AUTOMATIC_BLUETOOTH_TURN_ON";
    public static final String PREF_AUTOMATIC_EXPLORATION_TURN_ON = "PREF_AUTOMATIC_EXPLORATION_TURN_ON";
    public static final String PREF_USING_TALKBACK = "PREF_USING_TALKBACK";
    /**
     * Written by FirebaseSessionTokenGetter and read by the API client's interceptor on each
     * request.
     */
    public static final String PREF_FIREBASE_SESSION_TOKEN = "PREF_FIREBASE_SESSION_TOKEN";

    /** Keys of list preferences, whose stored value must be a string. */
    private static final String[] STRING_KEYS = {
            PREF_LANGUAGE, PREF_MEASUREMENT_SYSTEM, PREF_HIGH_SPEED_ANNOUCEMENT_MODE,
            PREF_INTERSECTIONS_ANNOUNCEMENT_MODE, PREF_TTS_SPEED, PREF_DARK_THEME, PREF_CATEGORY_LIST_LAYOUT
    };
    /**
     * performMigrations does nothing once the stored version reaches this value; raising it makes
     * the migration loop run once more on every device whose stored version is lower.
     */
    private static final int MIGRATION_VERSION = 1;

    private final SharedPreferences userPreferences;
    private final SharedPreferences cachedValues;

    /**
     * Both files are opened on each construction; within a process, SharedPreferences returns one
     * shared instance per file name, so separate LzPreferences objects see each other's writes.
     */
    public LzPreferences(Context context) {
        userPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        cachedValues = context.getSharedPreferences(CACHED_VALUES_NAME, Context.MODE_PRIVATE);
    }

    public SharedPreferences getUserPreferences() {
        // The raw user file, for callers that need keys without a typed accessor, such as
        // LocaleHelper reading PREF_LANGUAGE.
        return userPreferences;
    }

    public SharedPreferences getCachedValues() {
        return cachedValues;
    }

    public void registerPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        userPreferences.registerOnSharedPreferenceChangeListener(listener);
    }

    public void unregisterPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        userPreferences.unregisterOnSharedPreferenceChangeListener(listener);
    }

    /**
     * Brings settings saved by earlier versions to the current form. Version 1: list preferences
     * can only read strings, so a value kept under one of their keys as a number or boolean is
     * stored again as its string.
     */
    public void performMigrations() {
        // The version is zero when no migration ever ran, so a fresh install also passes through
        // the loop, where it finds no values to convert.
        int version = userPreferences.getInt(PREF_MIGRATION_VERSION, 0);
        if (version >= MIGRATION_VERSION) return;
        SharedPreferences.Editor editor = userPreferences.edit();
        // getAll gives a snapshot of every stored value with its real type, which lets the loop
        // inspect a value without getString throwing ClassCastException on a non-string.
        Map<String, ?> all = userPreferences.getAll();
        for (String key : STRING_KEYS) {
            Object value = all.get(key);
            // A float 1.5 under PREF_TTS_SPEED is rewritten as "1.5" and a boolean true under
            // PREF_DARK_THEME as "true"; strings and absent keys are left alone.
            if (value != null && !(value instanceof String)) {
                editor.putString(key, String.valueOf(value));
            }
        }
        // The conversions and the version stamp go out in one apply, so the stamp is never stored
        // without them.
        editor.putInt(PREF_MIGRATION_VERSION, MIGRATION_VERSION).apply();
    }

    /**
     * Throws ClassCastException if the key holds a non-string value, which is why list-preference
     * keys must be migrated before they are read.
     */
    private String getString(String key, String defaultValue) {
        return userPreferences.getString(key, defaultValue);
    }

    /**
     * Each put opens its own editor and applies it, so several settings written in a row become
     * separate writes.
     */
    private void putString(String key, String value) {
        userPreferences.edit().putString(key, value).apply();
    }

    private boolean getBoolean(String key, boolean defaultValue) {
        return userPreferences.getBoolean(key, defaultValue);
    }

    private void putBoolean(String key, boolean value) {
        userPreferences.edit().putBoolean(key, value).apply();
    }

    // Location of the user, as the last reverse geocoding gave it

    public String getCurrentRegion() {
        return getString(PREF_CURRENT_REGION, null);
    }

    public void setCurrentRegion(String region) {
        putString(PREF_CURRENT_REGION, region);
    }

    public String getCurrentCity() {
        return getString(PREF_CURRENT_CITY, null);
    }

    public void setCurrentCity(String city) {
        putString(PREF_CURRENT_CITY, city);
    }

    public String getCurrentMunicipality() {
        return getString(PREF_CURRENT_MUNICIPALITY, null);
    }

    public void setCurrentMunicipality(String municipality) {
        putString(PREF_CURRENT_MUNICIPALITY, municipality);
    }

    // Announcements

    /**
     * "metric", "imperial" or "step"; without a choice of the user, the default set for the
     * user's country, else metric.
     */
    public String getMeasurementSystem() {
        // The inner lookup serves as the default of the outer one: a user choice wins, then the
        // country default set by setMeasurementSystemDefault, then metric. With no choice and a
        // stored default of imperial, the result is imperial.
        return getString(PREF_MEASUREMENT_SYSTEM, getString(PREF_MEASUREMENT_SYSTEM_DEFAULT, "metric"));
    }

    public void setMeasurementSystem(String measurementSystem) {
        putString(PREF_MEASUREMENT_SYSTEM, measurementSystem);
    }

    public void setMeasurementSystemDefault(String measurementSystem) {
        putString(PREF_MEASUREMENT_SYSTEM_DEFAULT, measurementSystem);
    }

    /** "cardinal", "relative" or "clock". */
    public String getHighSpeedAnnouncementMode() {
        return getString(PREF_HIGH_SPEED_ANNOUCEMENT_MODE, "cardinal");
    }

    public void setHighSpeedAnnouncementMode(String mode) {
        putString(PREF_HIGH_SPEED_ANNOUCEMENT_MODE, mode);
    }

    /** "all_streets", or "crossed_street" to leave out the street being crossed at high speed. */
    public String getIntersectionsAnnouncementMode() {
        return getString(PREF_INTERSECTIONS_ANNOUNCEMENT_MODE, "all_streets");
    }

    public boolean getGpsSignalAnnouncementsEnabled() {
        return getBoolean(PREF_GPS_SIGNAL_ANNOUNCEMENTS, true);
    }

    public boolean getExplorationCategoryFilter(PolicyType policyType, ExplorationItem item) {
        // With no stored flag, the result comes from categoryFilterDefaults, so a category counts
        // as enabled until false is stored for this policy type and item.
        return getBoolean(categoryFilterKey(policyType, item), categoryFilterDefaults(policyType, item));
    }

    public void setExplorationCategoryFilter(PolicyType policyType, ExplorationItem item, boolean enabled) {
        putBoolean(categoryFilterKey(policyType, item), enabled);
    }

    public void resetCategoryFilterToDefaults(Collection<? extends ExplorationItem> categories) {
        // Removes the flag of every policy type for each given category in one editor and one
        // apply; getExplorationCategoryFilter then falls back to categoryFilterDefaults.
        // Categories not in the collection keep their flags.
        SharedPreferences.Editor editor = userPreferences.edit();
        for (ExplorationItem item : categories) {
            for (PolicyType policyType : PolicyType.values()) {
                editor.remove(categoryFilterKey(policyType, item));
            }
        }
        editor.apply();
    }

    /** Every category is announced until the user filters it out. */
    public static boolean categoryFilterDefaults(PolicyType policyType, ExplorationItem item) {
        return true;
    }

    private static String categoryFilterKey(PolicyType policyType, ExplorationItem item) {
        // A policy type with id 2 and an item with id 15 give PREF_CATEGORY_FILTER_2_15; the same
        // item under another policy type has a key of its own.
        return PREF_CATEGORY_FILTER + policyType.getId() + "_" + item.getId();
    }

    // Speech

    public String getTTSEngineName() {
        // PREF_TTS_ENGINE holds the package name and PREF_TTS_ENGINE_NAME the name shown to the
        // user; both are null until set.
        return getString(PREF_TTS_ENGINE_NAME, null);
    }

    public void setTTSEngineName(String name) {
        putString(PREF_TTS_ENGINE_NAME, name);
    }

    public String getTTSEnginePackageName() {
        return getString(PREF_TTS_ENGINE, null);
    }

    public void setTTSEnginePackageName(String packageName) {
        putString(PREF_TTS_ENGINE, packageName);
    }

    /** Speech rate, 1.0 being normal. */
    public float getTTSSpeed() {
        try {
            // The speed is kept as a string because it is a list preference; a stored "1.5" gives
            // 1.5f, and a string that does not parse falls back to normal speed.
            return Float.parseFloat(getString(PREF_TTS_SPEED, "1.0"));
        } catch (NumberFormatException e) {
            return 1.0f;
        }
    }

    /** Whether to warn when no usable speech engine is installed. */
    public boolean getTTSWarning() {
        // Defaults to true, so the warning shows until setTTSWarning(false) is stored.
        return getBoolean(PREF_TTS_WARNING, true);
    }

    public void setTTSWarning(boolean warning) {
        putBoolean(PREF_TTS_WARNING, warning);
    }

    public boolean getHideDialogChangeTTS() {
        return getBoolean(PREF_HIDE_DIALOG_CHANGE_TTS, false);
    }

    public void setHideDialogChangeTTS(boolean hide) {
        putBoolean(PREF_HIDE_DIALOG_CHANGE_TTS, hide);
    }

    /**
     * Returns the saved language as LocaleHelper stores it, or builds the same form from the
     * default locale: es with country CL gives es_CL, and a locale without a country gives just
     * es.
     */
    public String getLocaleString() {
        String saved = getString(PREF_LANGUAGE, null);
        if (saved != null) return saved;
        Locale locale = Locale.getDefault();
        return locale.getCountry().isEmpty() ? locale.getLanguage() : locale.getLanguage() + "_" + locale.getCountry();
    }

    // Debug

    public boolean getHasDebug() {
        // All the debug flags default to off.
        return getBoolean(PREF_DEBUG_ENABLED, false);
    }

    public void setHasDebug(boolean hasDebug) {
        putBoolean(PREF_DEBUG_ENABLED, hasDebug);
    }

    public boolean getAnnounceArcs() {
        return getBoolean(PREF_DEBUG_ARCS_ENABLED, false);
    }

    public void setAnnounceArcs(boolean announceArcs) {
        putBoolean(PREF_DEBUG_ARCS_ENABLED, announceArcs);
    }

    public boolean getSimulationEnabled() {
        return getBoolean(PREF_SIMULATION_ENABLED, false);
    }

    public void setSimulationEnabled(boolean enabled) {
        putBoolean(PREF_SIMULATION_ENABLED, enabled);
    }

    public String getBeaconsRawSet() {
        return getString(PREF_DEBUG_BEACONS_LIST, null);
    }

    public void setBeaconsRawSet(String beacons) {
        putString(PREF_DEBUG_BEACONS_LIST, beacons);
    }

    // Appearance

    /** "light", "dark" or "default" (follow the system). */
    public String getDarkModePreference() {
        return getString(PREF_DARK_THEME, "default");
    }

    public void setDarkModePreference(String mode) {
        putString(PREF_DARK_THEME, mode);
    }

    /** "list" or "grid". */
    public String getCategoryListLayout() {
        return getString(PREF_CATEGORY_LIST_LAYOUT, "list");
    }

    public boolean getShowAppOverLockScreen() {
        return getBoolean(PREF_SHOW_OVER_LOCK_SCREEN, false);
    }

    // App state

    public boolean isTutorialDone() {
        return getBoolean(PREF_TUTORIAL_DONE, false);
    }

    public void setTutorialDone(boolean done) {
        putBoolean(PREF_TUTORIAL_DONE, done);
    }

    /**
     * True until something stores false, so a fresh install reads as a first opening.
     */
    public boolean getFirstTimeOpened() {
        return getBoolean(PREF_FIRST_TIME_OPENED, true);
    }

    public void setFirstTimeOpened(boolean firstTime) {
        putBoolean(PREF_FIRST_TIME_OPENED, firstTime);
    }

    public int getAccountLoginVersion() {
        return userPreferences.getInt(PREF_ACCOUNT_LOGIN_VERSION, 0);
    }

    public void setAccountLoginVersion(int version) {
        userPreferences.edit().putInt(PREF_ACCOUNT_LOGIN_VERSION, version).apply();
    }

    /** Messaging token of this device. */
    public String getMessagingId() {
        return getString(PREF_MESSAGING_ID, null);
    }

    public void setMessagingId(String messagingId) {
        putString(PREF_MESSAGING_ID, messagingId);
    }

    public int getLatestOpenedAppVersion() {
        // Version and time values use int and long keys and read as zero when nothing was stored.
        return userPreferences.getInt(PREF_LATEST_OPENED_APP_VERSION, 0);
    }

    public void setLatestOpenedAppVersion(int versionCode) {
        userPreferences.edit().putInt(PREF_LATEST_OPENED_APP_VERSION, versionCode).apply();
    }

    public long getLastTimeExplorationFragmentStarted() {
        return userPreferences.getLong(PREF_LAST_TIME_EXPLORATION_STARTED, 0L);
    }

    public void setLastTimeExplorationFragmentStarted(long millis) {
        userPreferences.edit().putLong(PREF_LAST_TIME_EXPLORATION_STARTED, millis).apply();
    }

    /**
     * Null until FirebaseSessionTokenGetter stores a token; until then the interceptor sends
     * requests without an Authorization header.
     */
    public String getFirebaseSessionToken() {
        return getString(PREF_FIREBASE_SESSION_TOKEN, null);
    }

    public void setFirebaseSessionToken(String token) {
        putString(PREF_FIREBASE_SESSION_TOKEN, token);
    }

    public void setUsingTalkback(boolean usingTalkback) {
        putBoolean(PREF_USING_TALKBACK, usingTalkback);
    }

    // Alerts and dialogs

    /** Whether the user's location is sent so that nearby scooters sound an alert. */
    public boolean getSendLocationAndAlert() {
        // Off by default, so the location is shared only after the user turns this on.
        return getBoolean(PREF_SEND_USER_LOCATION, false);
    }

    public void setSendLocationAndAlert(boolean send) {
        putBoolean(PREF_SEND_USER_LOCATION, send);
    }

    public boolean getShowSecurityAlert() {
        return getBoolean(PREF_SHOW_SECURITY_ALERT, true);
    }

    public void setShowSecurityAlert(boolean show) {
        putBoolean(PREF_SHOW_SECURITY_ALERT, show);
    }

    /** Whether the security (scooter alert) feature is offered where the user is. */
    public boolean getShowSecurityFeatureAlert() {
        // Off by default, unlike the other alert flags, which default to showing.
        return getBoolean(PREF_SHOW_SECURITY_FEATURE_ALERT, false);
    }

    public void setShowSecurityFeatureAlert(boolean show) {
        putBoolean(PREF_SHOW_SECURITY_FEATURE_ALERT, show);
    }

    /**
     * Each show flag defaults to true, so its dialog appears until false is stored.
     */
    public boolean getShowLocationAlert() {
        return getBoolean(PREF_SHOW_LOCATION_ALERT, true);
    }

    public void setShowLocationAlert(boolean show) {
        putBoolean(PREF_SHOW_LOCATION_ALERT, show);
    }

    public boolean getShowActivateWifi() {
        return getBoolean(PREF_SHOW_ACTIVATE_WIFI, true);
    }

    public void setShowActivateWifi(boolean show) {
        putBoolean(PREF_SHOW_ACTIVATE_WIFI, show);
    }

    public boolean getShowCalibrationMessage() {
        return getBoolean(PREF_SHOW_CALIBRATION_MESSAGE, true);
    }

    public void setShowCalibrationMessage(boolean show) {
        putBoolean(PREF_SHOW_CALIBRATION_MESSAGE, show);
    }

    /**
     * Both automatic switches default to on and have no setter here; their values come from the
     * settings screen writing to the user file.
     */
    public boolean isAutomaticBluetoothEnabled() {
        return getBoolean(PREF_AUTOMATIC_BLUETOOTH_TURN_ON, true);
    }

    public boolean isAutomaticExplorationEnabled() {
        return getBoolean(PREF_AUTOMATIC_EXPLORATION_TURN_ON, true);
    }
}
