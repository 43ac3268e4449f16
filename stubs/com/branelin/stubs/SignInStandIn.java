package com.branelin.stubs;

import android.os.Handler;
import android.os.Looper;

/**
 * Shared by the sign-in stand-ins (Google, OPPO, vivo): nobody is signed in unless a test's own
 * call signs a player in or makes the sign-in fail. Answers arrive on the main thread.
 */
public class SignInStandIn {

    public interface Callback {
        void onSignedIn(String playerId, String token);

        void onNotSignedIn();

        void onError(String message);
    }

    private String playerId;
    private String token;
    private String error;

    /** A test's own call: the next sign-ins succeed with this player. */
    public synchronized void signInPlayer(String playerId, String token) {
        this.playerId = playerId;
        this.token = token;
        this.error = null;
    }

    /** A test's own call: the next sign-ins fail. */
    public synchronized void failSignIn(String message) {
        this.error = message;
    }

    public synchronized void signOut() {
        playerId = null;
        token = null;
        error = null;
    }

    public synchronized void answer(final Callback callback) {
        final String id = playerId;
        final String tok = token;
        final String err = error;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (err != null) {
                    callback.onError(err);
                } else if (id == null) {
                    callback.onNotSignedIn();
                } else {
                    callback.onSignedIn(id, tok);
                }
            }
        });
    }
}
