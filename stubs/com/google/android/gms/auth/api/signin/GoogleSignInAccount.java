// Stand-in for Google Sign-In's GoogleSignInAccount: an account id and its ID token. The token
// is TOKEN_PREFIX + id, which is how the auth stand-in learns the uid from it.
package com.google.android.gms.auth.api.signin;

import java.io.Serializable;

public class GoogleSignInAccount implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String TOKEN_PREFIX = "token-for:";

    private final String id;
    private final String idToken;

    /**
     * An account whose ID token names it: TOKEN_PREFIX + id.
     */
    public GoogleSignInAccount(String id) {
        this(id, TOKEN_PREFIX + id);
    }

    public GoogleSignInAccount(String id, String idToken) {
        this.id = id;
        this.idToken = idToken;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }
}
