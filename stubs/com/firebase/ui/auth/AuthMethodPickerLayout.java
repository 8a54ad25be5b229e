// Stand-in for FirebaseUI Auth's AuthMethodPickerLayout: the app's own layout for the sign-in method picker and the ids of its buttons.
package com.firebase.ui.auth;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AuthMethodPickerLayout {
    private final int mainLayout;
    private final int tosPpView;
    /**
     * The button ids and the terms view id are kept, but unlike FirebaseUI, no getter returns them
     * here; only the main layout id is readable.
     */
    private final Map<String, Integer> providersButton;

    private AuthMethodPickerLayout(int mainLayout, int tosPpView, Map<String, Integer> providersButton) {
        this.mainLayout = mainLayout;
        this.tosPpView = tosPpView;
        this.providersButton = Collections.unmodifiableMap(providersButton);
    }

    public int getMainLayout() {
        return mainLayout;
    }

    public static class Builder {
        private final int mainLayout;
        private final Map<String, Integer> providersButton = new HashMap<>();
        private int tosPpView = -1;

        public Builder(int mainLayout) {
            this.mainLayout = mainLayout;
        }

        public Builder setEmailButtonId(int id) {
            providersButton.put("password", id);
            return this;
        }

        public Builder setGoogleButtonId(int id) {
            providersButton.put("google.com", id);
            return this;
        }

        public Builder setFacebookButtonId(int id) {
            providersButton.put("facebook.com", id);
            return this;
        }

        public Builder setTosAndPrivacyPolicyId(int id) {
            tosPpView = id;
            return this;
        }

        public AuthMethodPickerLayout build() {
            if (providersButton.isEmpty()) throw new IllegalArgumentException("Must configure at least one button.");
            return new AuthMethodPickerLayout(mainLayout, tosPpView, new HashMap<>(providersButton));
        }
    }
}
