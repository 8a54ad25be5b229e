// Stand-in for Firebase core's FirebaseTooManyRequestsException: a request refused for coming too often.
package com.google.firebase;

public class FirebaseTooManyRequestsException extends FirebaseException {
    public FirebaseTooManyRequestsException(String message) {
        super(message);
    }
}
