// Stand-in for Firebase Authentication's FirebaseAuth: one per running app, signing in locally.
// The uid is the Google account id carried by the credential's ID token (no server here).
package com.google.firebase.auth;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import net.vrallev.android.context.AppContext;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    /**
     * The Application this instance belongs to; a new Application starts signed out.
     */
    private final Context app;
    private FirebaseUser currentUser;

    private FirebaseAuth(Context app) {
        this.app = app;
    }

    public static synchronized FirebaseAuth getInstance() {
        Context app = AppContext.get();
        if (instance == null || instance.app != app) {
            instance = new FirebaseAuth(app);
        }
        return instance;
    }

    /**
     * null until a sign-in succeeds.
     */
    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        String token = credential.getIdToken();
        if (token == null || token.isEmpty()) {
            return Tasks.forException(new IllegalArgumentException("The credential has no ID token"));
        }
        String uid = token.startsWith(GoogleSignInAccount.TOKEN_PREFIX)
                ? token.substring(GoogleSignInAccount.TOKEN_PREFIX.length()) : token;
        final FirebaseUser user = new FirebaseUser(uid);
        synchronized (this) {
            currentUser = user;
        }
        return Tasks.<AuthResult>forResult(new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        });
    }
}
