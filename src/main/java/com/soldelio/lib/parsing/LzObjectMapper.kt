/*
 * Sets up one shared Jackson mapper for the app's data types, with lenient reading, snake_case
 * naming, Kotlin constructor support and a module of hand-written readers and writers. Every
 * custom reader first reads the input into a JsonNode tree and then walks it by hand. The
 * dictionary readers drop entries whose fields are missing or have the wrong type instead of
 * failing. Nested values go through this mapper's own treeToValue, so they get the same settings.
 * The dictionary writers copy their entries into a plain map before writing, and the property-list
 * writer keys each entry with a new Realtime Database push id.
 */
package com.soldelio.lib.parsing

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.PropertyNamingStrategies
import com.fasterxml.jackson.databind.SerializerProvider
import com.fasterxml.jackson.databind.deser.std.StdDeserializer
import com.fasterxml.jackson.databind.module.SimpleModule
import com.fasterxml.jackson.databind.ser.std.StdSerializer
import com.fasterxml.jackson.module.kotlin.KotlinFeature
import com.fasterxml.jackson.module.kotlin.KotlinModule
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.firebase.database.FirebaseDatabase
import com.soldelio.data.IndoorMap
import com.soldelio.data.InnerFloor
import com.soldelio.data.LzProperty
import com.soldelio.data.Multilanguage
import com.soldelio.data.roles.RoleInstitution
import com.soldelio.data.roles.RoleSoldelio
import com.soldelio.data.roles.RolePlace
import com.soldelio.data.roles.UserRoles
import com.soldelio.data.web.OpeningHours
import java.io.IOException
import timber.log.Timber

/**
 * Subclassing ObjectMapper lets the inner reader classes call treeToValue on this same configured
 * mapper without holding a reference to it.
 */
class LzObjectMapper : ObjectMapper() {
    companion object {
        /**
         * Stays null until the first read of instance or getInstance.
         */
        private var _instance: LzObjectMapper? = null
        @JvmStatic
        fun getInstance(): LzObjectMapper = instance

        /**
         * Creates the mapper on first access and returns the same object after that, so
         * getInstance() and instance always share one configuration.
         */
        val instance: LzObjectMapper @JvmName("instance") get() {
            if (_instance == null) {
                _instance = LzObjectMapper()
            }
            return _instance!!
        }
    }

    init {
        this.apply {
            // Unknown properties, invalid subtypes and null creator properties are ignored instead
            // of throwing. An enum string that matches no constant becomes null.
            configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            configure(DeserializationFeature.FAIL_ON_INVALID_SUBTYPE, false)
            configure(DeserializationFeature.FAIL_ON_NULL_CREATOR_PROPERTIES, false)
            configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL, true)

            // Binds custom readers for seven types and custom writers for three; all other types
            // use Jackson's default handling.
            val lzMapper = SimpleModule()
            lzMapper.addDeserializer(LatLng::class.java, LatLngParser())
            lzMapper.addDeserializer(LatLngBounds::class.java, LatLngBoundsParser())
            lzMapper.addDeserializer(LzProperty.List::class.java, LzPropertiesMapParser())
            lzMapper.addDeserializer(InnerFloor.Dict::class.java, InnerFloorsParser())
            lzMapper.addDeserializer(IndoorMap.Dict::class.java, IndoorMapsParser())
            lzMapper.addDeserializer(OpeningHours::class.java, OpeningHoursParser())
            lzMapper.addDeserializer(UserRoles::class.java, UserRoleParser())
            lzMapper.addSerializer(LzProperty.List::class.java, LzPropertyMapSerializer())
            lzMapper.addSerializer(InnerFloor.Dict::class.java, InnerFloorsSerializer())
            lzMapper.addSerializer(IndoorMap.Dict::class.java, IndoorMapsSerializer())


            // With NullIsSameAsDefault, a JSON null for a constructor parameter that has a default
            // value uses that default.
            val kotlinMod = KotlinModule.Builder()
                .configure(KotlinFeature.NullIsSameAsDefault, true)
                .build()

            registerModule(kotlinMod)
            registerModule(lzMapper)
            // This only renames bean properties that Jackson maps itself, for example neLat
            // becomes ne_lat. Keys the custom readers look up by hand, such as "vectorTile" and
            // "reachableFromGPS", are matched exactly as written.
            propertyNamingStrategy = PropertyNamingStrategies.SNAKE_CASE
        }
    }

    /**
     * Reads a JSON object of key to floor-plan entry; any input that is not an object gives an
     * empty Dict.
     */
    private inner class IndoorMapsParser @JvmOverloads constructor(vc: Class<*>? = null) :
        StdDeserializer<IndoorMap.Dict>(vc) {
        @Throws(IOException::class)
        override fun deserialize(p: JsonParser, ctxt: DeserializationContext): IndoorMap.Dict {
            val dict = IndoorMap.Dict()
            val cursor: JsonNode = p.codec.readTree(p)

            if (!cursor.isObject) return dict

            for (floor in cursor.fields()) {
                val requiredNumbers = listOf("angle", "ne_lat", "ne_lng", "sw_lat", "sw_lng", "opacity")
                // Keeps an entry only if all six keys hold non-null numbers. A string such as
                // "opacity": "0.5" fails isNumber, and the whole entry is dropped with no error.
                // An explicit JSON null for url or filename is a NullNode, not a missing key, so
                // it also fails the text check and drops the entry.
                if (floor.value.isObject && requiredNumbers.all { floor.value.hasNonNull(it) && floor.value[it].isNumber }) {
                    // Optional text fields must be text when present; "floor" must be text
                    if ((floor.value["filename"] == null || floor.value["filename"].isTextual)
                        && floor.value["floor"]?.isTextual == true
                        && (floor.value["url"] == null || floor.value["url"].isTextual)
                    ) {
                        // The JSON "url" and "filename" fields may be absent and then become null.
                        // "floor" is always present at this point because of the check above.
                        dict[floor.key] = IndoorMap(
                            neLat = floor.value["ne_lat"].asDouble(),
                            neLng = floor.value["ne_lng"].asDouble(),
                            swLat = floor.value["sw_lat"].asDouble(),
                            swLng = floor.value["sw_lng"].asDouble(),
                            opacity = floor.value["opacity"].asDouble(),
                            url = floor.value["url"]?.asText(),
                            floor = floor.value["floor"].asText(),
                            filename = floor.value["filename"]?.asText(),
                            angle = floor.value["angle"].asDouble(),
                        )
                    }
                }
            }

            return dict
        }
    }

    private inner class IndoorMapsSerializer @JvmOverloads constructor(t: Class<IndoorMap.Dict>? = null) :
        StdSerializer<IndoorMap.Dict>(t) {
        @Throws(IOException::class)
        override fun serialize(value: IndoorMap.Dict, gen: JsonGenerator, provider: SerializerProvider) {
            // Writing value directly would look up this same serializer for IndoorMap.Dict again.
            // Copying into a plain LinkedHashMap makes Jackson write an ordinary JSON object in
            // the Dict's iteration order.
            val mapped = mutableMapOf<String, IndoorMap>()
            for (ent in value) { mapped[ent.key] = ent.value }
            gen.writeObject(mapped)
        }
    }


    private inner class InnerFloorsParser @JvmOverloads constructor(vc: Class<*>? = null) :
        StdDeserializer<InnerFloor.Dict>(vc) {
        @Throws(IOException::class)
        override fun deserialize(p: JsonParser, ctxt: DeserializationContext): InnerFloor.Dict {

            val dict = InnerFloor.Dict()

            val cursor: JsonNode = p.codec.readTree(p)

            if (cursor.isObject) {
                for (panel in cursor.fields()) {
                    val requiredKeys = listOf("index", "name")
                    // Entries that are not objects, or that lack a non-null "index" or "name", are
                    // skipped; a non-numeric index is skipped just below.
                    if (!panel.value.isObject || !requiredKeys.all { panel.value.hasNonNull(it) }) continue

                    if (panel.value["index"].isNumber) {
                        // Non-text elements are dropped; a missing "polygons" key gives null
                        // rather than an empty list.
                        val polygons = panel.value["polygons"]?.filter { it.isTextual }?.map { it.asText() }
                        // True only for a real JSON boolean true; the string "true" gives false.
                        val vectorTile = panel.value["vectorTile"] != null
                                && panel.value["vectorTile"].isBoolean
                                && panel.value["vectorTile"].asBoolean()
                        // A missing "level" gives 0. A present value is converted by asInt, so "3"
                        // gives 3 and text that is not a number gives 0.
                        val level = if (panel.value["level"]?.asInt() == null) 0 else panel.value["level"].asInt()
                        val reachable = panel.value["reachableFromGPS"] != null
                                && panel.value["reachableFromGPS"].isBoolean
                                && panel.value["reachableFromGPS"].asBoolean()

                        val floor = InnerFloor(
                            index = panel.value["index"].asLong(),
                            polygons = polygons,
                            level = level,
                            baseFloor = panel.value["baseFloor"]?.asText(),
                            reachableFromGPS = reachable,
                            vectorTile = vectorTile,
                        )

                        // The floor is stored first and then looked up again to attach its names.
                        // Each name value is turned into text, so {"en": 2} becomes "2". A "name"
                        // that is not an object has no fields and yields an empty map.
                        dict.put(panel.key, floor)

                        val map = hashMapOf<String, String>()
                        val names = panel.value["name"].fields()
                        while (names.hasNext()) {
                            val name = names.next()
                            map[name.key] = name.value.asText()
                        }
                        dict[panel.key]?.`floorMultilanguage` = Multilanguage.fromHashMap(map)
                    }
                }
            } else if (cursor.isArray) {
                Timber.e("Error: $cursor")
                return dict
            }

            return dict
        }
    }

    private inner class InnerFloorsSerializer @JvmOverloads constructor(t: Class<InnerFloor.Dict>? = null) :
        StdSerializer<InnerFloor.Dict>(t) {
        @Throws(IOException::class)
        override fun serialize(value: InnerFloor.Dict, gen: JsonGenerator, provider: SerializerProvider) {
            val mapped = mutableMapOf<String, InnerFloor>()
            for (ent in value) { mapped[ent.key] = ent.value }
            gen.writeObject(mapped)
        }
    }


    /**
     * Accepts an object, whose values are kept in order and whose keys are discarded, or an array;
     * any other input gives an empty list. A conversion error from treeToValue is not caught and
     * propagates.
     */
    private inner class LzPropertiesMapParser @JvmOverloads constructor(vc: Class<*>? = null) :
        StdDeserializer<LzProperty.List>(vc) {
        @Throws(IOException::class)
        override fun deserialize(p: JsonParser, ctxt: DeserializationContext): LzProperty.List {
            val cursor: JsonNode = p.codec.readTree(p)
            val dict = LzProperty.List()

            if (cursor.isObject) {
                val props = cursor.fields()
                while (props.hasNext()) {
                    val prop = props.next()
                    dict.add(treeToValue(prop.value, LzProperty::class.java))
                }
            } else if (cursor.isArray) {
                for (prop in cursor) {
                    dict.add(treeToValue(prop, LzProperty::class.java))
                }
            }

            return dict
        }
    }

    private inner class LzPropertyMapSerializer @JvmOverloads constructor(t: Class<LzProperty.List>? = null) :
        StdSerializer<LzProperty.List>(t) {
        @Throws(IOException::class)
        override fun serialize(value: LzProperty.List, gen: JsonGenerator, provider: SerializerProvider) {
            // push().key makes a new unique child key without writing data. Serializing the same
            // list twice therefore gives different keys, and keys read earlier by the parser are
            // not reused.
            val rtdb = FirebaseDatabase.getInstance().reference

            val mapped = mutableMapOf<String, LzProperty>()

            // Each property is stored under a freshly generated push id
            value.forEach {
                val key = rtdb.push().key!!
                mapped[key] = it
            }
            gen.writeObject(mapped)
        }
    }

    /**
     * Expects day keys mapped to arrays of objects with text values. Non-text values, sets with no
     * text values and days with no sets are dropped. For example,
     * {"mon":[{"open":"09:00","close":17}]} keeps only mon to [{open: 09:00}]. If nothing is left,
     * or the input is not an object, the result is null.
     */
    inner class OpeningHoursParser @JvmOverloads constructor(vc: Class<*>? = null) :
        StdDeserializer<OpeningHours>(vc) {
        @Throws(IOException::class)
        override fun deserialize(p: JsonParser, ctxt: DeserializationContext): OpeningHours? {
            val cursor: JsonNode = p.codec.readTree(p)
            if (!cursor.isObject) return null

            val data = hashMapOf<String, ArrayList<HashMap<String, String>>>()
            for (day in cursor.fields()) {
                val timesValue = day.value
                if (timesValue.isArray) {
                    val times = arrayListOf<HashMap<String, String>>()
                    for (set in timesValue) {
                        val setMap = hashMapOf<String, String>()
                        for (timeObject in set.fields().asSequence().filter { it.value.isTextual }) {
                            setMap[timeObject.key] = timeObject.value.asText()
                        }
                        if (setMap.isNotEmpty()) times.add(setMap)
                    }
                    if (times.isNotEmpty()) data[day.key] = times
                }
            }
            if (data.isNotEmpty()) return OpeningHours.fromObject(data)
            else return null
        }
    }

    /**
     * Each of "soldelio", "institution" and "place" is optional and stays null when absent.
     * Non-object input yields a UserRoles with all three null.
     */
    private inner class UserRoleParser @JvmOverloads constructor(vc: Class<*>? = null) :
        StdDeserializer<UserRoles>(vc) {
        @Throws(IOException::class)
        override fun deserialize(p: JsonParser, ctxt: DeserializationContext): UserRoles {
            val cursor: JsonNode = p.codec.readTree(p)
            var lz: RoleSoldelio? = null
            var ins: LinkedHashMap<String, RoleInstitution>? = null
            var plac: LinkedHashMap<String, RolePlace>? = null

            if (cursor.isObject) {
                lz = cursor["soldelio"]?.let { treeToValue(it, RoleSoldelio::class.java) }
                ins = cursor["institution"]?.let {
                    // LinkedHashMap keeps the JSON key order. A value that is not an object has no
                    // fields and gives an empty map, not null.
                    val dict = LinkedHashMap<String, RoleInstitution>()
                    val fields = it.fields()
                    while (fields.hasNext()) {
                        val field = fields.next()
                        dict[field.key] = treeToValue(field.value, RoleInstitution::class.java)
                    }
                    dict
                }
                plac = cursor["place"]?.let {
                    val dict = LinkedHashMap<String, RolePlace>()
                    val fields = it.fields()
                    while (fields.hasNext()) {
                        val pl = fields.next()
                        dict[pl.key] = treeToValue(pl.value, RolePlace::class.java)
                    }
                    dict
                }
            }

            return UserRoles(soldelio = lz, institution = ins, place = plac)
        }
    }
}
