// Stand-in for FirebaseUI Auth's ErrorCodes.
package com.firebase.ui.auth;

public final class ErrorCodes {
    public static final int UNKNOWN_ERROR = 0;
    /**
     * Only these two codes exist here, while FirebaseUI's real ErrorCodes defines more.
     */
    public static final int NO_NETWORK = 1;

    private ErrorCodes() {}
}
