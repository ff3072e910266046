/*
 * Fetches a Google OAuth token for the account name passed in the "account" extra and returns it
 * to the caller in the "token" extra with result code REQ_GOOGLE_ACCOUNT_TOKEN_RESULT. The request
 * runs on a background thread because GoogleAuthUtil.getToken blocks and must not run on the main
 * thread. If the user must first grant consent, the consent screen is launched and
 * onActivityResult either retries or finishes. Any other failure, or an empty token, finishes
 * without setting a result.
 */
package com.zenbevio.androidplugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;

public class GoogleAccountTokenActivity extends Activity {
	private static final String TAG = "getGooleAccountToken";
	/**
	 * The request code for the consent screen, which onActivityResult uses to tell that screen's
	 * result apart from others.
	 */
	public static final int REQUEST_AUTHORIZATION = 2;
    String emailSelected;
    private Toast toast = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        emailSelected = getIntent().getStringExtra("account");
        Log.e(TAG, "emailSelected" + emailSelected);
		getGooleAccountToken();
	}

	private void getGooleAccountToken() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				Log.e(TAG, "getGooleAccountToken");
				String token = null;
				try {
                    String scope = "oauth2:https://www.googleapis.com/auth/userinfo.profile https://www.googleapis.com/auth/userinfo.email";
                    Log.i(TAG,"email:"+emailSelected);
					// The scope string asks for profile and email access in one token.
					token = GoogleAuthUtil.getToken(GoogleAccountTokenActivity.this, emailSelected,scope);
					Log.i(TAG,"get google play account token");
					// Clears the cached copy so that a later getToken call fetches a new token;
					// the string already held is still returned below.
					GoogleAuthUtil.invalidateToken(GoogleAccountTokenActivity.this, token);
					Log.i(TAG,"GoogleAuthUtil.invalidateToken");
				} catch (UserRecoverableAuthException userAuthEx) {
					// The consent intent carried by the exception is launched, and this thread
					// then ends; a result of RESULT_OK triggers a full retry.
					startActivityForResult(userAuthEx.getIntent(), REQUEST_AUTHORIZATION);
					return;
				} catch (Exception e) {
					e.printStackTrace();
					finish();
					return;
				}
				Log.e(TAG, "GoogleAuthUtil.getGooleAccountToken: " + (TextUtils.isEmpty(token) ? "empty" : "received"));
				if (!TextUtils.isEmpty(token)) {
					Intent intent = new Intent();
					intent.putExtra("token", token);
					// The result code 3 is what SwitchsToGmailLoginActivity matches as success,
					// rather than RESULT_OK.
					setResult(SwitchsToGmailLoginActivity.REQ_GOOGLE_ACCOUNT_TOKEN_RESULT, intent);
					finish();
				} else {
					finish();
				}
			}
		});
		thread.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e(TAG, "onActivityResult====" + requestCode + "=====" + resultCode);
		if (requestCode == REQUEST_AUTHORIZATION) {
			if (resultCode == Activity.RESULT_OK) {
				getGooleAccountToken();
			}
            if (resultCode == Activity.RESULT_CANCELED) {
				finish();
			}
		}
	}

	/**
	 * 显示提示信息
	 */
	private void showToast(final String msg) {
		// The single Toast is reused, so a new message replaces the text instead of queueing
		// another toast.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (toast == null) {
					toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
				} else {
					toast.setText(msg);
				}

				toast.show();
			}
		});
	}
}
