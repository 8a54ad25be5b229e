/*
 * Reads the service catalogue at "context/services" in Firebase Realtime Database. It shows, in a
 * three-column grid, the services that a place or event lists, each paired with its ServicePlaces
 * entry. Both initialize overloads hide the view and pass their services and ids to
 * initializeFromServices, which builds the adapter and attaches a live listener. The listener
 * fills the adapter, sets shouldBeShown and calls listener.onComponentReady; the owner then calls
 * showIfSuccessful to apply the visibility. Because addValueEventListener keeps firing, every
 * database change repeats the fill and the readiness callback until clear detaches the listeners
 * kept in registers.
 */
package com.soldelio.ui.infocomponent

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fasterxml.jackson.core.type.TypeReference
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.soldelio.R
import com.soldelio.data.adapter.ObjectViewHolder
import com.soldelio.data.adapter.ServicesAdapter
import com.soldelio.data.place.Place
import com.soldelio.data.place.ServicePlaces
import com.soldelio.data.web.Event
import com.soldelio.data.web.Service
import com.soldelio.data.web.Tour
import com.soldelio.lib.FirebaseLoggingHelper
import com.soldelio.lib.parsing.LzObjectMapper
import com.soldelio.ui.BaseLzFragment
import com.soldelio.ui.ServicesPlacesFragment
import timber.log.Timber

class ServicesComponent(context: Context, attrs: AttributeSet) :
    LinearLayout(context, attrs),
    PlaceInfoComponent,
    EventInfoComponent,
    LoadableComponent {

  private val view = LayoutInflater.from(context)
    .inflate(R.layout.services_item, this, true)
  var firebaseLoggingHelper = FirebaseLoggingHelper(context)

  override var isProperty = false
  override var baseFragment: BaseLzFragment? = null

  override var listener: OnComponentReadyListener? = null
  override var shouldBeShown = false

  private val recyclerView = view.findViewById<RecyclerView>(R.id.services_recycler)

  /**
   * Holds every reference/listener pair added in multiLoadServices. Calling initialize again
   * without clear adds another pair, and both stay attached until clear runs.
   */
  private val registers = ArrayList<Pair<DatabaseReference, ValueEventListener>>()

  init {
    orientation = VERTICAL
    recyclerView.isNestedScrollingEnabled = false
  }

  private fun initializeFromServices(
      services: List<ServicePlaces>?,
      parentId: String?,
      eventId: String?
  ) {
    // A null or empty list never touches the database. It reports readiness at once with
    // shouldBeShown false.
    if (services != null && services.isNotEmpty()) {

      val layoutManager = GridLayoutManager(context, 3)
      recyclerView.layoutManager = layoutManager
      recyclerView.setHasFixedSize(true)

      val adapter = ServicesAdapter(object : ObjectViewHolder.IlistClickListener {
        override fun listClicked(
            view: View,
            item: Any?,
            position: Int
        ) {
          when (item) {
            is Pair<*, *> -> {
              // Items are expected as the Pair<Service, ServicePlaces> built in onDataChange. Any
              // other item, or a ServicePlaces with null places, makes the click do nothing.
              val mService = item.first as? Service ?: return
              val mPlaces = item.second as? ServicePlaces ?: return
              val places = mPlaces.places ?: return

              val fragment =
                if (isProperty) {
                  // logged against the parent place when known, otherwise against the event
                  val logKey = if (parentId != null) "place_id" else "event_id"
                  // The !! below throws if both parentId and eventId are null. A place initialize
                  // passes a null eventId, so its parent id must be non-null for a logged click.
                  val logId = parentId ?: eventId
                  firebaseLoggingHelper.logPropertyClick(
                      "open_service_places",
                      logKey to logId!!
                  )
                  ServicesPlacesFragment.makeInstance(
                      places,
                      mService,
                      parentId,
                      eventId
                  )
                } else
                  ServicesPlacesFragment.makeInstance(places, mService, parentId, eventId)
              baseFragment?.openNewContentFragment(fragment)
            }
          }

        }
      })
      recyclerView.adapter = adapter

      multiLoadServices(services, adapter)
    } else {
      shouldBeShown = false
      listener?.onComponentReady(this)
    }
  }

  private fun multiLoadServices(
      placeServices: List<ServicePlaces>,
      servicesAdapter: ServicesAdapter
  ) {
    val database = FirebaseDatabase.getInstance()
    val dataListener = object : ValueEventListener {
      override fun onCancelled(p0: DatabaseError) {
        shouldBeShown = false
        listener?.onComponentReady(this@ServicesComponent)
      }

      override fun onDataChange(p0: DataSnapshot) {
        val mapper = LzObjectMapper.instance
        // The snapshot holds the whole services node as a map keyed by service id. When the node
        // is missing the cast gives null, and the component is reported as not to be shown.
        val serviceMap = p0.value as? Map<*, *>

        if (serviceMap != null) {
          val services = HashMap<String?, Service>()

          for (item in serviceMap) {
            try {
              // Entries whose key is not a String or whose value is not a map are skipped
              // silently. Entries that fail conversion are logged and skipped.
              if (item.key is String && item.value is Map<*, *>) {
                val value = mapper.convertValue<Service>(
                    item.value,
                    object : TypeReference<Service>() {}
                )
                // The id always comes from the database key, replacing any id the conversion
                // produced.
                value.id = item.key as String
                services[item.key as String?] = value
              }
            } catch (e: IllegalArgumentException) {
              Timber.e(e)
            }
          }

          val givenServices = ArrayList<Pair<Service, ServicePlaces>>()

          // The output keeps the order of placeServices, not the database order. For example, ids
          // ["b", "a"] with both in the catalogue yield b then a. Ids missing from the catalogue
          // are dropped.
          for (given in placeServices) {
            if (services[given.id] != null) {
              // skip services without places that are marked as hidden on places
              if (given.places.isNullOrEmpty() && services[given.id]!!.hideOnPlace) {
                continue
              }
              givenServices.add(Pair(services[given.id]!!, given))
            }
          }

          servicesAdapter.setServices(givenServices)
          shouldBeShown = true
        } else {
          shouldBeShown = false
        }
        listener?.onComponentReady(this@ServicesComponent)
      }
    }

    val ref = database.getReference("context/services")
    ref.addValueEventListener(dataListener)
    registers.add(Pair(ref, dataListener))
  }

  override fun clear() {
    for (register in registers) {
      // Detaches each listener so no callbacks reach this view after clear. baseFragment is also
      // nulled, so later clicks open nothing.
      register.first.removeEventListener(register.second)
    }
    baseFragment = null
    registers.clear()
  }

  override fun initialize(
      place: Place,
      tour: Tour?,
      isTour: Boolean,
      stepPosition: Int
  ) {
    this.visibility = View.GONE
    val servicePlaces = place.servicePlaces
    // This reports not-shown right away during a tour. initializeFromServices below still runs, so
    // a non-empty list later reports again from the database listener and may set shouldBeShown to
    // true.
    if (tour != null) {
      shouldBeShown = false
      listener?.onComponentReady(this)
    }
    // A tour's parentPlace takes priority. Otherwise a place whose parentType is "Place" and whose
    // parentId is "p1" uses "p1", and falls back to its own id when parentId is null. Any other
    // parentType uses the place's own id.
    val placeId = tour?.parentPlace ?:
        if (place.parentType == "Place")
          place.parentId ?: place.id
        else
          place.id
    initializeFromServices(servicePlaces, placeId, null)
  }

  override fun showIfSuccessful() {
    // Meant to be called after onComponentReady. It applies whatever shouldBeShown was last set
    // to.
    visibility = if (shouldBeShown) View.VISIBLE else View.GONE
  }

  override fun initialize(event: Event) {
    this.visibility = View.GONE
    val servicePlaces = event.servicePlaces
    // The event's placeId is passed as the parent id, so clicks are logged against the place when
    // the event has one, and against the event id otherwise.
    initializeFromServices(servicePlaces, event.placeId, event.id)
  }
}
