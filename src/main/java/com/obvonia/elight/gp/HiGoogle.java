/*
 * Wraps Google Sign-In and the Play in-app review for one activity. The constructor builds a
 * sign-in client that asks for the email and for an ID token for the server client id in the app's
 * resources, and it also creates a review manager. signIn stores the listener and opens the
 * sign-in screen. The host activity must pass that screen's result to fromActivityResult, which
 * hands the listener either the account or the error message. initReview must succeed before
 * callReview can launch anything; until then, callReview only logs a warning.
 */
package com.obvonia.elight.gp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

// Google 登陆与应用内评价
public class HiGoogle {
    private static final String TAG = "HiGoogle";
    /**
     * Request code that tags the sign-in screen, so fromActivityResult can ignore every other
     * result.
     */
    private static final int RC_SIGN_IN = 9001;

    private final Activity activity;
    private final GoogleSignInClient signInClient;
    private final ReviewManager reviewManager;
    private OnLoginListener loginListener;
    /**
     * Filled asynchronously by initReview and stays null until that request succeeds.
     */
    private ReviewInfo reviewInfo;

    public HiGoogle(Activity activity, Context context) {
        this.activity = activity;
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(context.getString(R.string.server_client_id))
                .requestEmail()
                .build();
        signInClient = GoogleSignIn.getClient(context, options);
        reviewManager = ReviewManagerFactory.create(context);
    }

    public void signIn(OnLoginListener listener) {
        // Overwritten on each call, so only the latest caller hears the result.
        loginListener = listener;
        activity.startActivityForResult(signInClient.getSignInIntent(), RC_SIGN_IN);
    }

    // 登陆界面的返回
    public void fromActivityResult(int requestCode, Intent data) {
        // Drops results with other request codes, and any result that arrives before signIn has
        // set a listener.
        if (requestCode != RC_SIGN_IN || loginListener == null) {
            return;
        }
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        if (task.isSuccessful()) {
            loginListener.onSuccess(task.getResult());
        } else {
            loginListener.onFailed(task.getException().getMessage());
        }
    }

    public void signOut() {
        signInClient.signOut();
    }

    public boolean isLogin(Context context) {
        // True while Google Sign-In remembers an account from an earlier sign-in; signOut clears
        // it.
        return GoogleSignIn.getLastSignedInAccount(context) != null;
    }

    public void display(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public void initReview() {
        reviewManager.requestReviewFlow().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                reviewInfo = task.getResult();
            } else {
                Log.w(TAG, "requestReviewFlow failed " + task.getException());
            }
        });
    }

    public void callReview() {
        if (reviewInfo == null) {
            Log.w(TAG, "callReview: no ReviewInfo yet, call initReview first");
            return;
        }
        reviewManager.launchReviewFlow(activity, reviewInfo)
                .addOnCompleteListener(task -> Log.w(TAG, "review flow finished"));
    }
}
