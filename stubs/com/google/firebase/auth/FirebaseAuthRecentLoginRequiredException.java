// Stand-in for Firebase Authentication's FirebaseAuthRecentLoginRequiredException: a sensitive change needs a fresh sign-in.
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthRecentLoginRequiredException extends FirebaseException {
    private final String errorCode;

    public FirebaseAuthRecentLoginRequiredException(String code, String message) {
        super(message);
        this.errorCode = code;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
