// Stand-in for the Facebook Android SDK 4.x login (com.facebook.login): the SDK can't be had here
// and signs in through Facebook's servers, so there is never a session to end.
package com.facebook.login;

import android.util.Log;

/**
 * Facebook sign-in session.
 */
public class LoginManager {
    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null)
            instance = new LoginManager();
        return instance;
    }

    public void logOut() {
        Log.d("LoginManager", "logOut");
    }
}
