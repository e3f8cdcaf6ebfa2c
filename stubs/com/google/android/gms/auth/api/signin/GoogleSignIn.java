// Stand-in for Google Play services (not available here): only the members this game calls.
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

/** Nobody is signed in at first; an account signed in through the sign-in screen's result stays until signOut(). */
public final class GoogleSignIn {

    static GoogleSignInAccount lastSignedInAccount;

    private GoogleSignIn() {
    }

    /**
     * Kept only in memory in this stub, so it is lost with the process; the real one reads the
     * stored last sign-in.
     */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastSignedInAccount;
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    /** Takes the account name from the extra AccountManager.KEY_ACCOUNT_NAME ("authAccount") of the sign-in screen's result. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String name = (data == null) ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (name == null || name.isEmpty()) {
            return Task.forException(new ApiException("Sign-in failed: no account in the result"));
        }
        if (lastSignedInAccount == null || !name.equals(lastSignedInAccount.getDisplayName())) {
            lastSignedInAccount = new GoogleSignInAccount(name);
        }
        return Task.forResult(lastSignedInAccount);
    }
}
