/*
 * Callback pair for a sign-in outcome: the account, or an error message.
 */
package com.obvonia.elight.gp;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public interface OnLoginListener {
    void onSuccess(GoogleSignInAccount googleSignInAccount);

    void onFailed(String errorMessage);
}
