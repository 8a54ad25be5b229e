// Stand-in for FirebaseUI Auth's IdpResponse: the outcome of the sign-in flow, carried in its result Intent.
package com.firebase.ui.auth;

import android.content.Intent;

public class IdpResponse {
    private static final String EXTRA_ERROR_CODE = "com.firebase.ui.auth.extra.RESPONSE_ERROR_CODE";
    private static final String EXTRA_ERROR_MESSAGE = "com.firebase.ui.auth.extra.RESPONSE_ERROR_MESSAGE";

    private final FirebaseUiException error;

    private IdpResponse(FirebaseUiException error) {
        this.error = error;
    }

    /** The response in a sign-in result Intent, or null when the flow was left without one (backed out). */
    public static IdpResponse fromResultIntent(Intent resultIntent) {
        // Every response built here carries an error, while the real IdpResponse also describes
        // successful sign-ins, for which getError() returns null.
        if (resultIntent == null || !resultIntent.hasExtra(EXTRA_ERROR_CODE)) return null;
        return new IdpResponse(new FirebaseUiException(resultIntent.getIntExtra(EXTRA_ERROR_CODE, ErrorCodes.UNKNOWN_ERROR),
                resultIntent.getStringExtra(EXTRA_ERROR_MESSAGE)));
    }

    /** The response of a failed sign-in. */
    public static IdpResponse from(Exception e) {
        return new IdpResponse(e instanceof FirebaseUiException
                ? (FirebaseUiException) e : new FirebaseUiException(ErrorCodes.UNKNOWN_ERROR, e.getMessage()));
    }

    /** The Intent that hands this response back as the result of the sign-in flow. */
    public Intent toIntent() {
        return new Intent()
                .putExtra(EXTRA_ERROR_CODE, error.getErrorCode())
                .putExtra(EXTRA_ERROR_MESSAGE, error.getMessage());
    }

    public FirebaseUiException getError() {
        return error;
    }
}
