// Stand-in for Firebase Authentication, which no registry here serves: the signed-in user is whoever the system property soldelio.auth.user ("uid|name|email|verified") or a test signs in; nobody otherwise.
package com.google.firebase.auth;

public class FirebaseAuth {
    private static FirebaseAuth instance;

    private FirebaseUser currentUser;
    private String languageCode;

    private FirebaseAuth() {
        // The signed-in user comes from this system property here; the real FirebaseAuth restores
        // the user that an earlier sign-in saved on the device.
        String setting = System.getProperty("soldelio.auth.user");
        if (setting != null && !setting.isEmpty()) {
            String[] f = setting.split("\\|", -1);
            currentUser = new FirebaseUser(f[0], f.length > 1 ? f[1] : null, f.length > 2 ? f[2] : null,
                    f.length > 3 && Boolean.parseBoolean(f[3]));
        }
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    /** Signs this user in, as a completed sign-in flow would (for tests and the start command). */
    public static synchronized FirebaseUser signIn(String uid, String displayName, String email, boolean emailVerified) {
        FirebaseUser user = new FirebaseUser(uid, displayName, email, emailVerified);
        getInstance().currentUser = user;
        return user;
    }

    /** Forgets the instance so that the next getInstance() reads soldelio.auth.user again (for tests). */
    public static synchronized void reset() {
        instance = null;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    synchronized void signOutUser(FirebaseUser user) {
        if (currentUser == user) currentUser = null;
    }

    /** The language of the e-mails Firebase sends (verification and so on). */
    public synchronized void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public synchronized String getLanguageCode() {
        return languageCode;
    }
}
