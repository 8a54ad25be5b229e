// Stand-in for the Firebase Authentication user: the profile of the signed-in user, changed in place by profile and e-mail updates.
package com.google.firebase.auth;

import android.util.Base64;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseUser {
    /** Firebase asks for a fresh sign-in before sensitive changes once the last one is older than this. */
    static final long RECENT_LOGIN_MS = 5 * 60 * 1000L;
    /** Verification e-mails to one user are refused when asked for again sooner than this. */
    static final long EMAIL_INTERVAL_MS = 60 * 1000L;

    private final String uid;
    private final long signInTime = System.currentTimeMillis();
    private String displayName;
    private String email;
    private boolean emailVerified;
    private long lastVerificationEmail = -1;
    private final List<String> verificationEmailsSent = new ArrayList<>();
    private String idToken;
    private long idTokenExpiry;

    FirebaseUser(String uid, String displayName, String email, boolean emailVerified) {
        this.uid = uid;
        this.displayName = displayName;
        this.email = email;
        this.emailVerified = emailVerified;
    }

    public String getUid() {
        return uid;
    }

    public synchronized String getDisplayName() {
        return displayName;
    }

    public synchronized String getEmail() {
        return email;
    }

    public synchronized boolean isEmailVerified() {
        return emailVerified;
    }

    /** Marks the e-mail verified, as following the link in the verification e-mail does (for tests). */
    public synchronized void verifyEmail() {
        emailVerified = true;
    }

    /** The addresses verification e-mails were sent to, in order. */
    public synchronized List<String> getVerificationEmailsSent() {
        return Collections.unmodifiableList(new ArrayList<>(verificationEmailsSent));
    }

    /** The profile is held here, so there is nothing newer to fetch. */
    public Task<Void> reload() {
        return Tasks.forResult(null);
    }

    /**
     * An ID token of this user: an unsigned JWT (there is no key to sign it with here) whose claims carry the
     * uid, e-mail and verified flag; kept for its hour of validity unless a refresh is forced.
     */
    public synchronized Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        long now = System.currentTimeMillis() / 1000;
        if (idToken == null || forceRefresh || now >= idTokenExpiry) {
            idTokenExpiry = now + 3600;
            Map<String, Object> claims = new LinkedHashMap<>();
            claims.put("user_id", uid);
            claims.put("sub", uid);
            if (email != null) claims.put("email", email);
            claims.put("email_verified", emailVerified);
            claims.put("iat", now);
            claims.put("exp", idTokenExpiry);
            String payload;
            try {
                payload = new ObjectMapper().writeValueAsString(claims);
            } catch (JsonProcessingException e) {
                return Tasks.forException(e);
            }
            // Real ID tokens are RS256-signed by Google, so the Admin SDK's verifyIdToken rejects
            // this unsigned one.
            idToken = base64Url("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + base64Url(payload) + ".";
        }
        return Tasks.forResult(new GetTokenResult(idToken));
    }

    private static FirebaseAuthRecentLoginRequiredException recentLoginRequired() {
        return new FirebaseAuthRecentLoginRequiredException("ERROR_REQUIRES_RECENT_LOGIN",
                "This operation is sensitive and requires recent authentication. Log in again before retrying this request.");
    }

    private static String base64Url(String s) {
        return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    public synchronized Task<Void> sendEmailVerification() {
        long now = System.currentTimeMillis();
        if (email == null) {
            return Tasks.forException(new FirebaseException("The user has no e-mail address."));
        }
        // Only this in-process interval refuses requests here, and no e-mail goes out: the address
        // is just recorded, unlike real Firebase, which sends the message.
        if (lastVerificationEmail >= 0 && now - lastVerificationEmail < EMAIL_INTERVAL_MS) {
            return Tasks.forException(new FirebaseTooManyRequestsException(
                    "We have blocked all requests from this device due to unusual activity. Try again later."));
        }
        lastVerificationEmail = now;
        verificationEmailsSent.add(email);
        return Tasks.forResult(null);
    }

    public synchronized Task<Void> updateEmail(String newEmail) {
        if (newEmail == null || !newEmail.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            // Real Firebase reports a badly formatted address as a
            // FirebaseAuthInvalidCredentialsException; here it is a plain FirebaseException.
            return Tasks.forException(new FirebaseException("The email address is badly formatted."));
        }
        if (System.currentTimeMillis() - signInTime > RECENT_LOGIN_MS) {
            return Tasks.forException(recentLoginRequired());
        }
        email = newEmail;
        emailVerified = false;
        return Tasks.forResult(null);
    }

    /** Deletes the account, which signs it out; like e-mail changes, this needs a recent sign-in. */
    public Task<Void> delete() {
        if (System.currentTimeMillis() - signInTime > RECENT_LOGIN_MS) {
            return Tasks.forException(recentLoginRequired());
        }
        // Only the sign-out happens here; the real delete() also removes the account from Firebase
        // Authentication.
        FirebaseAuth.getInstance().signOutUser(this);
        return Tasks.forResult(null);
    }

    public synchronized Task<Void> updateProfile(UserProfileChangeRequest request) {
        // Only the display name is applied here; real requests can also change the photo URI.
        if (request.displayNameSet) displayName = request.displayName;
        return Tasks.forResult(null);
    }
}
