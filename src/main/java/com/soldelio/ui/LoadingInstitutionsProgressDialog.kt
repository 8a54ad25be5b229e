/*
 * Shows a cancellable loading dialog while it checks whether the signed-in user may see an
 * institution, then delivers the institution or null to a listener. onStart chains three loaders.
 * Visibility is loaded first. A public, null or empty visibility goes straight to the institution.
 * Any other value first loads the user's roles and checks them. A loaded institution without a
 * localized category waits for a one-time database read of it. Both the result and the refusal
 * close the dialog, and onStop stops all three loaders.
 */
package com.soldelio.ui

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.fasterxml.jackson.core.type.TypeReference
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.soldelio.R
import com.soldelio.data.BranchPlaceSharingMetadata
import com.soldelio.data.Multilanguage
import com.soldelio.data.roles.UserRoles
import com.soldelio.data.web.Institution
import com.soldelio.lib.LzCountlyAnalytics
import com.soldelio.lib.databasehelper.FirebaseDatabaseHelper
import com.soldelio.lib.databasehelper.InstitutionsHelper
import com.soldelio.lib.databasehelper.UserRolesHelper
import com.soldelio.lib.parsing.LzObjectMapper
import timber.log.Timber

/**
 * A Dialog Fragment for displaying that an institution is still being loaded. Returns the loaded
 * institution as a [Institution], or null when the user has no permission to see it.
 */
class LoadingInstitutionsProgressDialog : DialogFragment() {

    /**
     * Filled from the metadata's placeId in onStart and used both for the loaders and for matching
     * the user's roles.
     */
    private var institutionId = ""
    internal var mListener: OnInstitutionsLoadedListener? = null
    private var institutionSharingMetadata: BranchPlaceSharingMetadata? = null
    private var institution: Institution? = null

    // Fragment that instantiate this progress dialog, for setting value.
    private var targetFragment: OnInstitutionsLoadedListener? = null

    /**
     * Written by the visibility listener before the roles loader is registered, so the roles
     * listener always sees the value from the same round.
     */
    private var visibility: String? = null
    /**
     * Holds the loaders so onStop can stop them all; replaced on every onStart.
     */
    private var loaders = listOf<FirebaseDatabaseHelper.ItemLoader<*>>()

    override fun onAttach(context: Context) {
        super.onAttach(context)

        val arguments = this.arguments ?: return

        // The listener is handed over by makeInstance; when the dialog is recreated it is taken
        // from the parent fragment if that fragment implements OnInstitutionsLoadedListener.
        if (targetFragment == null) {
            targetFragment = parentFragment as? OnInstitutionsLoadedListener
        }

        try {
            mListener = targetFragment
        } catch (e: ClassCastException) {
            throw ClassCastException("Calling fragment must implement " +
                    "OnInstitutionsLoadedListener")
        }
    }

    protected fun onCancelled() {
        dismiss()
    }

    /**
     * A null result tells the listener the user may not see the institution, or that the
     * institution loaded as null (see onObjectLoaded below).
     */
    private fun onNoPermissions() {
        mListener?.onInstitutionsLoaded(null)
        dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val arguments = this.arguments ?: return

        if(!arguments.containsKey(ARG_BRANCH_METADATA)
            && !arguments.containsKey(ARG_TARGET_FRAGMENT)) {
            dismissAllowingStateLoss()
        }

        // The non-null cast requires ARG_BRANCH_METADATA; makeInstance always supplies it.
        institutionSharingMetadata =
                arguments.getSerializable(ARG_BRANCH_METADATA)
                        as BranchPlaceSharingMetadata
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        // Same fallback as in the event dialog: a bare Dialog is returned and display is turned
        // off.
        val activity = this.context ?: return onFailDialog()

        val dialog = this

        val alertDialog = AlertDialog.Builder(activity)
            .setTitle(R.string.loading)
            .setView(R.layout.dialog_location_loading)
            .setCancelable(true)
            .setNegativeButton(R.string.btn_cancel, DialogInterface.OnClickListener { dialog1, which ->
                dialog.onCancelled()
                dialog.dismissAllowingStateLoss()
            })
            .create()

        alertDialog.setCanceledOnTouchOutside(true)

        return alertDialog
    }

    private fun onFailDialog(): Dialog {
        this.showsDialog = false
        dismiss()
        return Dialog(requireContext())
    }

    override fun onStart() {
        super.onStart()

        institutionId = institutionSharingMetadata?.placeId ?: ""

        // A signed-in user is required, because the uid is forced non-null for the roles loader.
        val uid = FirebaseAuth.getInstance().currentUser?.uid
        val institutionLoader =
            FirebaseDatabaseHelper().institutionsHelper.loaderById(institutionId)
        val visibilityLoader =
            FirebaseDatabaseHelper().institutionsHelper.visibilityLoaderById(institutionId)
        val userRolesLoader =
            FirebaseDatabaseHelper().userRolesHelper.loaderById(uid!!)
        loaders = listOf(institutionLoader, visibilityLoader, userRolesLoader)

        // Registered on institutionLoader only after the visibility check, and for non-public
        // institutions the role check, has passed.
        val institutionLoaderListener = object: InstitutionsHelper.InstitutionListener {
            override fun onObjectLoaded(loadedObject: Institution?) {
                if (loadedObject == null) return onNoPermissions()
                institution = loadedObject

                // The listener is then called only after the one-time read finishes, so the caller
                // gets the category together with the institution.
                if(loadedObject.localizedCategory == null) {
                    // If localized category isn't loaded, load it here.
                    val database = FirebaseDatabase.getInstance()
                    // For category "x" the path is
                    // context/general_category/institution/category/x/lang.
                    val categoryReference = database.getReference(
                        String.format("context/general_category/institution/category/%s/lang",
                            loadedObject.category)
                    )
                    categoryReference.addListenerForSingleValueEvent(
                        object : ValueEventListener {
                            override fun onCancelled(error: DatabaseError) {
                                // The error is only recorded for analytics here.
                                LzCountlyAnalytics.getInstance().recordThrowable(error.toException())
                            }

                            override fun onDataChange(snapshot: DataSnapshot) {
                                val localizedCategoryObject = snapshot.value

                                val objectMapper = LzObjectMapper.getInstance()

                                // If the snapshot is empty or the conversion throws, the
                                // institution is still delivered, with localizedCategory left
                                // null.
                                if(localizedCategoryObject != null) {
                                    try {
                                        val multilanguage = objectMapper.convertValue(
                                            localizedCategoryObject,
                                            object : TypeReference<Multilanguage>() {})

                                        loadedObject.localizedCategory = multilanguage
                                    } catch (e: IllegalArgumentException) {
                                        Timber.d(e, "Couldn't transform to map")
                                    }
                                }

                                mListener?.onInstitutionsLoaded(loadedObject)
                                dismiss()
                            }
                        }
                    )
                } else {
                    mListener?.onInstitutionsLoaded(loadedObject)
                    dismiss()
                }
            }
        }

        val userRolesListener = object: UserRolesHelper.UserRolesListener {
            override fun onObjectLoaded(roles: UserRoles?) {
                // A visibility other than "public", "hidden" or "restricted" matches no branch, so
                // no check is made and the institution loads.
                when(visibility) {
                    "public" -> {
                        // Everyone has access to this.
                    }
                    "hidden" -> {
                        // Hidden institutions are open only to users whose soldelio role is admin;
                        // null roles count as no access.
                        val soldelioRole = roles?.soldelio
                        if(soldelioRole == null || !soldelioRole.isAdmin()) {
                            onNoPermissions()
                            return
                        }
                    }
                    "restricted" -> {
                        // Restricted access passes if the user is a Soldelio admin or has an
                        // institution role keyed by institutionId. Otherwise the user needs a
                        // place role tied to the institution. Example: institutionId "A" and place
                        // roles {p1 → institution "A"} leave p1 in filteredMap, so loading goes
                        // on.
                        val soldelioRole = roles?.soldelio
                        val institutionRoles = roles?.institution
                        // Neither a Soldelio admin nor a member of the institution:
                        // access depends on the user's place roles.
                        if ((soldelioRole == null || !soldelioRole.isAdmin())
                                    && (institutionRoles == null || !institutionRoles
                                .containsKey(institutionId))) {
                            if (roles == null) {
                                onNoPermissions()
                                return
                            }

                            val placeRoles = roles.place

                            if (placeRoles == null) {
                                onNoPermissions()
                                return
                            }

                            val filteredMap = placeRoles.filter {
                                it.value.institution == institutionId
                            }

                            if(filteredMap.isEmpty()) {
                                onNoPermissions()
                                return
                            }
                        }
                    }
                }

                // Reached only when the branch above did not refuse access.
                institutionLoader.registerListener(institutionLoaderListener)
            }
        }

        val visibilityLoaderListener = object: InstitutionsHelper.InstitutionVisibilityListener {
            override fun onObjectLoaded(visibility: String?) {
                this@LoadingInstitutionsProgressDialog.visibility = visibility

                // Public or missing visibility skips the roles loader entirely.
                if(visibility == "public"
                    || visibility.isNullOrEmpty()) {
                    institutionLoader.registerListener(institutionLoaderListener)
                } else {
                    // The roles loader is started only here, so roles are fetched just for hidden,
                    // restricted or other non-public values.
                    userRolesLoader.registerListener(userRolesListener)
                }
            }
        }

        // Starting with visibility sets off the whole chain. The other two loaders are registered
        // later, from inside the listeners.
        visibilityLoader.registerListener(visibilityLoaderListener)
    }

    override fun onStop() {
        // Loaders that never had a listener registered are stopped too.
        loaders.forEach { it.stopUpdates() }
        loaders = listOf()
        super.onStop()
    }

    interface OnInstitutionsLoadedListener {
        fun onInstitutionsLoaded(institution: Institution?)
    }

    companion object {

        private const val ARG_BRANCH_METADATA = "branch_metadata"
        private const val ARG_TARGET_FRAGMENT = "target"

        fun makeInstance(
            placeSharingMetadata: BranchPlaceSharingMetadata, targetFragment:
            InstitutionProfileFragment): LoadingInstitutionsProgressDialog {

            val fragment = LoadingInstitutionsProgressDialog()
            val b = Bundle()
            b.putSerializable(ARG_BRANCH_METADATA, placeSharingMetadata)
            // As in the event dialog, the listener lives in a field and is lost when the dialog is
            // recreated.
            fragment.targetFragment = targetFragment

            fragment.arguments = b

            return fragment
        }
    }
}
