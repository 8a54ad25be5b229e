/*
 * Turns the task-based token refresh into a jdeferred promise and stores the token in
 * LzPreferences before resolving, so the API client's interceptor already sees it when callers
 * react.
 */
package com.soldelio.lib

import android.content.Context
import com.google.firebase.auth.FirebaseAuth
import org.jdeferred2.Promise
import org.jdeferred2.impl.DeferredObject

/**
 * Fetches a fresh ID token of the signed-in user and saves it as the session token that the API
 * client sends. The promise is rejected when nobody is signed in or the token cannot be had.
 */
class FirebaseSessionTokenGetter {

    fun get(context: Context): Promise<String, Exception, Void> {
        val deferred = DeferredObject<String, Exception, Void>()
        val user = FirebaseAuth.getInstance().currentUser
        if (user == null) {
            deferred.reject(IllegalStateException("No signed-in user to get a session token for"))
            return deferred.promise()
        }
        // The listeners may run after the caller is gone, so they keep the application context.
        val appContext = context.applicationContext ?: context
        // Passing true forces a new token from the server instead of a cached one.
        user.getIdToken(true)
            .addOnSuccessListener { result ->
                val token = result.token
                if (token == null) {
                    deferred.reject(IllegalStateException("The session token came back empty"))
                } else {
                    LzPreferences(appContext).setFirebaseSessionToken(token)
                    deferred.resolve(token)
                }
            }
            .addOnFailureListener { e -> deferred.reject(e) }
        return deferred.promise()
    }
}
