// Stand-in for the Facebook SDK (a sign-in service): see com.facebook.FacebookSdk.
package com.facebook;

/**
 * No onActivityResult here, unlike the SDK's CallbackManager.
 */
public interface CallbackManager {
    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() { };
        }
    }
}
