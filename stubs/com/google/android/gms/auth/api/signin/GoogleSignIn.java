// Stand-in for Google Sign-In's GoogleSignIn entry point. There is no sign-in service here: the
// sign-in screen's result intent carries the chosen account as an extra (EXTRA_ACCOUNT).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    /**
     * Action of the intent that opens the sign-in screen.
     */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    /**
     * Extra of the sign-in result intent holding the chosen GoogleSignInAccount (Serializable).
     */
    public static final String EXTRA_ACCOUNT = "com.google.android.gms.auth.SIGN_IN_ACCOUNT";
    /**
     * Status code of a sign-in the user backed out of.
     */
    private static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    /**
     * An already completed task: the account in data, or an ApiException with status 12501 when
     * data is null or holds no account.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        Object account = data == null ? null : data.getSerializableExtra(EXTRA_ACCOUNT);
        if (account instanceof GoogleSignInAccount) {
            return Tasks.forResult((GoogleSignInAccount) account);
        }
        return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED)));
    }
}
