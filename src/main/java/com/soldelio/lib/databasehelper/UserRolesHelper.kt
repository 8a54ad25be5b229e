/*
 * Loads a user's roles from userRoles/<userId> into a UserRoles object. The helper also keeps a
 * cached UserRoles value that callers set and read. The loader does not fill that cache;
 * UserRolesLoader keeps its own last result and passes it to its listener.
 */
package com.soldelio.lib.databasehelper

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseReference
import com.soldelio.data.roles.UserRoles
import com.soldelio.lib.parsing.LzObjectMapper
import timber.log.Timber

class UserRolesHelper(private val firebaseDatabaseHelper: FirebaseDatabaseHelper) {

    private val userRolesRef: DatabaseReference
        get() = firebaseDatabaseHelper.db.getReference(PATH_USER_ROLES)

    /**
     * Holds only what setUserRoles stored, and is null until then.
     */
    private var userRoles: UserRoles? = null

    fun getUserRoles(): UserRoles? {
        return userRoles
    }

    fun setUserRoles(userRoles: UserRoles?) {
        this.userRoles = userRoles
    }

    interface UserRolesListener : ObjectListener<UserRoles?>

    class UserRolesLoader internal constructor(userRolesRef: DatabaseReference, userId: String) :
        FirebaseDatabaseHelper.ItemLoader<UserRoles?>(userRolesRef.child(userId)) {


        /**
         * Holds the last successfully converted roles. It is left unchanged when a later snapshot
         * fails to convert or is not a map.
         */
        var userRoles: UserRoles? = null

        override fun processDataSnapshot(dataSnapshot: DataSnapshot) {
            val objectMapper = LzObjectMapper.getInstance()
            val test = dataSnapshot.value
            // A missing node has a null value, so it takes the else branch and reports null.
            if (test is Map<*, *>) {
                try {
                    userRoles = objectMapper.convertValue(test.toMutableMap(), UserRoles::class.java)
                    userRoles?.let {
                        listener.onObjectLoaded(userRoles)
                    }
                } catch (e: IllegalArgumentException) {
                    Timber.e("couldn't transform to map: $e")
                    listener.onObjectLoaded(null)
                }
            } else {
                listener.onObjectLoaded(null)
            }
        }
    }

    fun loaderById(userId: String): UserRolesLoader {
        return UserRolesLoader(userRolesRef, userId)
    }

    companion object {
        const val PATH_USER_ROLES = "userRoles"
    }
}
