// Stand-in for FirebaseUI Auth (whose sign-in screens need Firebase Auth, which no registry here serves): builds the sign-in Intent with the chosen providers and look, and signs out of the Firebase Auth stand-in.
package com.firebase.ui.auth;

import android.content.Context;
import android.content.Intent;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;
import java.util.ArrayList;
import java.util.List;

public class AuthUI {
    /** The action of the sign-in Intent; no activity here answers it, so its result comes from whoever signs the user in (a test). */
    public static final String ACTION_SIGN_IN = "com.firebase.ui.auth.action.SIGN_IN";
    public static final String EXTRA_PROVIDERS = "com.firebase.ui.auth.extra.PROVIDERS";
    public static final String EXTRA_THEME = "com.firebase.ui.auth.extra.THEME";
    public static final String EXTRA_LAYOUT = "com.firebase.ui.auth.extra.LAYOUT";
    public static final String EXTRA_TOS_URL = "com.firebase.ui.auth.extra.TOS_URL";
    public static final String EXTRA_PRIVACY_POLICY_URL = "com.firebase.ui.auth.extra.PRIVACY_POLICY_URL";
    public static final String EXTRA_SMART_LOCK = "com.firebase.ui.auth.extra.SMART_LOCK";

    private static AuthUI instance;

    public static synchronized AuthUI getInstance() {
        if (instance == null) instance = new AuthUI();
        return instance;
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    public Task<Void> signOut(Context context) {
        FirebaseAuth.getInstance().signOut();
        return Tasks.forResult(null);
    }

    public static class IdpConfig {
        private final String providerId;

        private IdpConfig(String providerId) {
            this.providerId = providerId;
        }

        public static class EmailBuilder {
            public IdpConfig build() {
                return new IdpConfig("password");
            }
        }

        public static class GoogleBuilder {
            public IdpConfig build() {
                return new IdpConfig("google.com");
            }
        }

        public static class FacebookBuilder {
            public IdpConfig build() {
                return new IdpConfig("facebook.com");
            }
        }
    }

    public static class SignInIntentBuilder {
        private final ArrayList<String> providers = new ArrayList<>();
        private AuthMethodPickerLayout layout;
        private int theme;
        private String tosUrl;
        private String privacyPolicyUrl;
        private boolean smartLockEnabled = true;

        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> idpConfigs) {
            providers.clear();
            for (IdpConfig c : idpConfigs) {
                if (providers.contains(c.providerId)) {
                    throw new IllegalArgumentException("Each provider can only be set once. " + c.providerId + " was set twice.");
                }
                providers.add(c.providerId);
            }
            return this;
        }

        public SignInIntentBuilder setAuthMethodPickerLayout(AuthMethodPickerLayout layout) {
            this.layout = layout;
            return this;
        }

        public SignInIntentBuilder setTheme(int theme) {
            this.theme = theme;
            return this;
        }

        public SignInIntentBuilder setTosAndPrivacyPolicyUrls(String tosUrl, String privacyPolicyUrl) {
            this.tosUrl = tosUrl;
            this.privacyPolicyUrl = privacyPolicyUrl;
            return this;
        }

        public SignInIntentBuilder setIsSmartLockEnabled(boolean enabled) {
            smartLockEnabled = enabled;
            return this;
        }

        public Intent build() {
            if (providers.isEmpty()) providers.add("password");
            // Unlike FirebaseUI, whose Intent starts its own sign-in activity with its flow
            // parameters, this returns a bare action Intent with each setting as a separate extra.
            return new Intent(ACTION_SIGN_IN)
                    .putStringArrayListExtra(EXTRA_PROVIDERS, new ArrayList<>(providers))
                    .putExtra(EXTRA_THEME, theme)
                    .putExtra(EXTRA_LAYOUT, layout != null ? layout.getMainLayout() : 0)
                    .putExtra(EXTRA_TOS_URL, tosUrl)
                    .putExtra(EXTRA_PRIVACY_POLICY_URL, privacyPolicyUrl)
                    .putExtra(EXTRA_SMART_LOCK, smartLockEnabled);
        }
    }
}
