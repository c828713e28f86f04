// Stand-in for Firebase Authentication's AuthCredential: holds the ID token a sign-in uses.
package com.google.firebase.auth;

public class AuthCredential {

    private final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }

    String getIdToken() {
        return idToken;
    }
}
