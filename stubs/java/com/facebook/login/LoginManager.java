// Stand-in for the Facebook SDK's LoginManager: the Facebook SDK is not served here and there is no Facebook app on this host.
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

/**
 * Login results reach the registered callback through the CallbackManager that the activity
 * passes its results for LOGIN_REQUEST_CODE to. There is no Facebook login screen here, so each
 * login comes back cancelled.
 */
public final class LoginManager {

    /** Request code of the login screen's result, as AuthActivity.onActivityResult expects it. */
    public static final int LOGIN_REQUEST_CODE = 64206;

    private static final LoginManager INSTANCE = new LoginManager();

    private CallbackManager callbackManager;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        this.callbackManager = callbackManager;
        callbackManager.registerCallback(LOGIN_REQUEST_CODE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else {
                // Any other result is an error here, whereas the SDK calls onSuccess when the
                // result carries a token.
                callback.onError(new FacebookException("Facebook login returned no access token"));
            }
            return true;
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        // No Facebook app or login activity can be started: the login ends as a cancelled result.
        if (callbackManager != null) {
            // The callback runs before this method returns, unlike the SDK.
            callbackManager.onActivityResult(LOGIN_REQUEST_CODE, Activity.RESULT_CANCELED, null);
        }
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
