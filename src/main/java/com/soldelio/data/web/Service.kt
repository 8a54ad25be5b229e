/*
 * Describes one service entry read from a JSON-like map, with a multilanguage title, an optional
 * icon name and a flag for hiding it on a place. The companion parses a whole keyed map into
 * services and builds two static lookup tables from string keys to drawable resource ids once,
 * when the companion is first used. Every instance shares those tables. The icon property looks up
 * the normalised icon name first and falls back to the service id, so the icon depends on both the
 * JSON field and the id that parsing assigns afterwards.
 */
package com.soldelio.data.web

import android.content.Context

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.core.type.TypeReference
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.soldelio.R
import com.soldelio.data.Multilanguage
import com.soldelio.lib.SoldelioUtils
import com.soldelio.lib.parsing.LzObjectMapper

import java.io.Serializable

/**
 * The title stays private and is reached through name; rawIconId is only used to derive iconId and
 * is not kept as a property.
 */
class Service(@JsonProperty("title") private val _title: Multilanguage, @JsonProperty("iconId") rawIconId: String? = null, @JsonProperty("hideOnPlace") val hideOnPlace: Boolean = false):
        Serializable {

    /**
     * Hyphens become underscores, so "service-atm" turns into "service_atm" and can match the keys
     * in iconIdToIcon; a null name stays null.
     */
    private val iconId = rawIconId?.replace("-","_")

    companion object {

        // Converts each entry whose key is a String and whose value is a Map, and silently skips
        // any other entry. A null input gives an empty map.
        fun dynamicParse(dataSnap: Map<*, *>?): Map<String,Service> {
            val mapper = LzObjectMapper.instance
            val result = HashMap<String, Service>()

            dataSnap?.let {
                for (entry in it) {
                    val key = entry.key
                    val value = entry.value
                    if (key is String && value is Map<*,*>) {
                        try {
                            // A value that the mapper cannot convert raises
                            // IllegalArgumentException; that entry is recorded to Crashlytics and
                            // left out, and the other entries are still parsed.
                            val service = mapper.convertValue(value as Map<*, *>, object : TypeReference<Service>() {})
                            // The id comes from the map key, not from the value, so it is only set
                            // when a service is built through this method.
                            service.id = key
                            result[key] = service
                        } catch (e: IllegalArgumentException) {
                            FirebaseCrashlytics.getInstance().recordException(e)
                        }
                    }
                }

            }
            return result
        }

        // Keys here are matched against a service's id. They are a mix of record keys and
        // lowercase names with spaces.
        fun initIconMap(): HashMap<String, Int> {

            val idToIcon = HashMap<String, Int>()

            /* Info icons for service places */
            idToIcon["-KnfLgD8YgKK_HT-Lrsh"] = R.drawable.ic_carga_bip
            idToIcon["centro de inversiones"] = R.drawable.ic_centro_de_inversiones
            idToIcon["clave de transferencia"] = R.drawable.ic_clave_de_transferencia
            idToIcon["-KnfM0bDS79xPsEVH_1s"] = R.drawable.ic_depositar_dinero
            idToIcon["hipotecario"] = R.drawable.ic_hipotecario
            idToIcon["-Kp2aoKAaMF6N_Z2p1iU"] = R.drawable.ic_cajero_automatico
            idToIcon["normalizacion y cobranza"] = R.drawable.ic_normalizacion_y_cobranza
            idToIcon["-Kp2aU9f-0KlE9CmF3MR"] = R.drawable.ic_pagar_productos
            idToIcon["-Kp2aPkLfLx1GRHR2noa"] = R.drawable.ic_pagar_servicio
            idToIcon["recarga celular"] = R.drawable.ic_recarga_celular
            idToIcon["-Kp2aaLlEIfTuQPVTntK"] = R.drawable.ic_reposicion_de_tarjeta
            idToIcon["-KnfLjM5Fpge6TLBl86z"] = R.drawable.ic_retiro_de_dinero
            idToIcon["-Kp2ajEhPUIPNnS9m7cW"] = R.drawable.ic_solicitar_claves
            idToIcon["-KnfLm4X0BD1XwJGzW0e"] = R.drawable.ic_cobrar_y_depositar

            // Bathroom
            idToIcon["-KowwDwHmBaRXXwtMDbt"] = R.drawable.ic_wc_black_48dp

            // Info
            idToIcon["-Kowx1PwPBdA0f_mCrGH"] = R.drawable.ic_informaciones

            // Lift
            idToIcon["-KowxA_XHAcQDGoCscdX"] = R.drawable.ic_lift

            return idToIcon
        }

        // Keys here are matched against the normalised iconId, so they use underscores. Several
        // icon names map to the same drawable, for example "service_atm" and "atm".
        fun initIconIDMap(): HashMap<String, Int> {

            val idToIcon = HashMap<String, Int>()

            /* Info icons for service places */
            idToIcon["service_bip"] = R.drawable.ic_carga_bip
            idToIcon["centro de inversiones"] = R.drawable.ic_centro_de_inversiones
            idToIcon["clave de transferencia"] = R.drawable.ic_clave_de_transferencia
            idToIcon["service_money_deposit"] = R.drawable.ic_depositar_dinero
            idToIcon["hipotecario"] = R.drawable.ic_hipotecario
            idToIcon["service_atm"] = R.drawable.ic_cajero_automatico
            idToIcon["normalizacion y cobranza"] = R.drawable.ic_normalizacion_y_cobranza
            idToIcon["service_pay_products"] = R.drawable.ic_pagar_productos
            idToIcon["service_pay_services"] = R.drawable.ic_pagar_servicio
            idToIcon["recarga celular"] = R.drawable.ic_recarga_celular
            idToIcon["service_card_replacement"] = R.drawable.ic_reposicion_de_tarjeta
            idToIcon["service_money_withdraw"] = R.drawable.ic_retiro_de_dinero
            idToIcon["service_request_key"] = R.drawable.ic_solicitar_claves
            idToIcon["service_charge_and_deposit"] = R.drawable.ic_cobrar_y_depositar

            // Bathroom
            idToIcon["ic_bathroom_40pt"] = R.drawable.ic_wc_black_48dp

            // Info
            idToIcon["ic_bathroom_40pt"] = R.drawable.ic_informaciones

            // Lift
            idToIcon["service_lift"] = R.drawable.ic_lift

            idToIcon["entrance"] = R.drawable.ic_entrada
            idToIcon["open_stage"] = R.drawable.ic_escenarios_abiertos
            idToIcon["entertainment"] = R.drawable.ic_arte_y_entretenimiento
            idToIcon["stand"] = R.drawable.ic_stand_marcas
            idToIcon["foodtruck"] = R.drawable.ic_food_trucks
            idToIcon["food"] = R.drawable.ic_comida
            idToIcon["job"] = R.drawable.ic_work_black_48dp
            idToIcon["globe"] = R.drawable.ic_public_black_48dp
            idToIcon["vip"] = R.drawable.ic_star_black_48dp
            idToIcon["store"] = R.drawable.ic_tiendas
            idToIcon["bathroom"] = R.drawable.ic_banos
            idToIcon["child"] = R.drawable.ic_child_care_black_48dp
            idToIcon["accessibility"] = R.drawable.ic_accessible_black_48dp
            idToIcon["parking"] = R.drawable.ic_estacionamientos
            idToIcon["on_platform"] = R.drawable.ic_plataforma_preferencial
            idToIcon["merchandise"] = R.drawable.ic_merchandising
            idToIcon["health"] = R.drawable.ic_salud
            idToIcon["closed_stage"] = R.drawable.ic_escenarios_cerrados
            idToIcon["cashless"] = R.drawable.ic_cash_less
            idToIcon["info"] = R.drawable.ic_informaciones
            idToIcon["wire_secret_key"] = R.drawable.ic_clave_de_transferencia
            idToIcon["request_key"] = R.drawable.ic_solicitar_claves
            idToIcon["pay_services"] = R.drawable.ic_pagar_servicio
            idToIcon["pay_products"] = R.drawable.ic_pagar_productos
            idToIcon["normalization_and_collection"] = R.drawable.ic_normalizacion_y_cobranza
            idToIcon["mortgage"] = R.drawable.ic_hipotecario
            idToIcon["money_withdraw"] = R.drawable.ic_retiro_de_dinero
            idToIcon["money_deposit"] = R.drawable.ic_depositar_dinero
            idToIcon["elevator"] = R.drawable.ic_lift
            idToIcon["investment_center"] = R.drawable.ic_centro_de_inversiones
            idToIcon["foreign_currency_exchange"] = R.drawable.ic_cambio_a_moneda_extranjera
            idToIcon["charge_and_deposit"] = R.drawable.ic_cobrar_y_depositar
            idToIcon["cellphone_recharge"] = R.drawable.ic_recarga_celular
            idToIcon["card_replacement"] = R.drawable.ic_reposicion_de_tarjeta
            idToIcon["transantiago_bip"] = R.drawable.ic_carga_bip
            idToIcon["atm"] = R.drawable.ic_cajero_automatico
            idToIcon["tickets"] = R.drawable.ic_tickets
            idToIcon["art_exhib"] = R.drawable.ic_art_exhib
            idToIcon["emergency_exit"] = R.drawable.ic_emergency_exit

            return idToIcon

        }

        // Both tables are built once when the companion is initialised and are shared mutable
        // HashMaps, so a put from anywhere affects every Service.
        val iconIdToIcon: HashMap<String, Int> = initIconIDMap()
        val idToIcon: HashMap<String, Int> = initIconMap()
    }

    /**
     * Stays null unless dynamicParse or other code sets it; while it is null the fallback in icon
     * cannot match.
     */
    var id: String? = null

    /**
     * Resolves the icon from the normalised iconId through SoldelioUtils rather than through the
     * static maps.
     */
    fun getIconUsingName(context: Context) = SoldelioUtils(context).getIconUsingName(iconId)
    /**
     * A null iconId, or one that is missing from iconIdToIcon, falls through to the id lookup.
     * With iconId null and id "hipotecario" the result is ic_hipotecario. When neither lookup
     * matches, the result is null.
     */
    val icon: Int?
        get() = iconId?.let { iconIdToIcon[it] } ?: id?.let {idToIcon[it] }

    /**
     * Delegates to the title's toString, so the text shown depends on how Multilanguage renders
     * itself.
     */
    val name: String
        get() = _title.toString()
}
