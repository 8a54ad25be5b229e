// Stand-in for the Firebase Authentication UserProfileChangeRequest: the profile fields to change.
package com.google.firebase.auth;

public class UserProfileChangeRequest {
    final String displayName;
    final boolean displayNameSet;

    private UserProfileChangeRequest(String displayName, boolean displayNameSet) {
        this.displayName = displayName;
        this.displayNameSet = displayNameSet;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Only the display name can be set here; the real Builder also has setPhotoUri.
     */
    public static class Builder {
        private String displayName;
        private boolean displayNameSet;

        public Builder setDisplayName(String displayName) {
            this.displayName = displayName;
            displayNameSet = true;
            return this;
        }

        public UserProfileChangeRequest build() {
            return new UserProfileChangeRequest(displayName, displayNameSet);
        }
    }
}
