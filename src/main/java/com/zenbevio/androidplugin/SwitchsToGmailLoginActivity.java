/*
 * Runs the Google token flow for the caller set through FetchToken. FetchToken starts this
 * activity from Unity's current activity; onCreate shows a progress dialog and opens the Google
 * account picker. A picked account goes to GoogleAccountTokenActivity, and its result, or a cancel
 * in the picker, is reported to the static listener as (true, token) or (false, ""). This activity
 * then finishes.
 */
package com.zenbevio.androidplugin;

import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.AccountPicker;
import com.unity3d.player.UnityPlayer;

public class SwitchsToGmailLoginActivity extends FragmentActivity {
    public static final int REQ_SELECT_GOOGLE_ACCOUNT_REQUIRED = 55665;// google账号选择
    public static final int REQ_GET_GOOGLE_ACCOUNT_TOKEN_REQUIRED = 55666;// google登录token
    public static final int REQ_SWITCH_ACCOUNT_LOGIN_REQUIRED = 55667;
    public static final int REQ_GET_TEST_REQUIRED = 55668;

    public static final int REQ_BIND_EMAIL_ACCOUNT_REQUIRED = 55669;// 绑定Email
    public static final int REQ_BIND_PHONE_ACCOUNT_REQUIRED = 55670;
    public static final int REQ_BIND_CHANGE_PHONE_ACCOUNT_REQUIRED = 55672;

    /**
     * Must equal the code GoogleAccountTokenActivity passes to setResult on success; success is
     * matched by this value, not by RESULT_OK.
     */
    public static final int REQ_GOOGLE_ACCOUNT_TOKEN_RESULT = 3;
    public static final int REQ_SWITCH_ACCOUNT_LOGIN_RESULT = 4;


    public static final String TAG = "SwitchsToLoginDemoActivity";
    private ProgressDialog progressDialog;

    /**
     * Static so that FetchToken can set it before this activity exists; only the most recent
     * caller's listener is kept.
     */
    private static IGGSDKUtils.TokenListener mTokenListener=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        progressDialog = new ProgressDialog(this);
        if(!progressDialog.isShowing()){
            progressDialog.show();
        }
        // The account type "com.google" limits the picker to Google accounts.
        Intent googleAccountPickerIntent = AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"}, false, null, null, null, null);
        startActivityForResult(googleAccountPickerIntent, REQ_SELECT_GOOGLE_ACCOUNT_REQUIRED);
    }

    public static void FetchToken(IGGSDKUtils.TokenListener token_listener){
        mTokenListener=token_listener;
        Intent intent = new Intent();
        intent.setClass(UnityPlayer.currentActivity,SwitchsToGmailLoginActivity.class);
        // The request code 0 on the Unity activity carries no data; the outcome goes only to the
        // listener.
        UnityPlayer.currentActivity.startActivityForResult(intent,0);
    }

    @SuppressLint("LongLogTag")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(TAG, "onActivityResult====" + requestCode + "=====" + resultCode);
        if (requestCode == REQ_SELECT_GOOGLE_ACCOUNT_REQUIRED ) {// 选择google账号
            // The progress dialog closes whatever the picker returns.
            if(progressDialog.isShowing()) progressDialog.dismiss();
            if (resultCode == Activity.RESULT_OK) {
                // Receiving a result from the AccountPicker
                Log.e(TAG, "onActivityResult bind accountName=>" + data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
                Intent intent = new Intent();
                intent.setClass(this, GoogleAccountTokenActivity.class);
                // The account name is the chosen email address.
                intent.putExtra("account", data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
                startActivityForResult(intent, REQ_GET_GOOGLE_ACCOUNT_TOKEN_REQUIRED);
            } else {
                // finish() only schedules the close, so the listener below is still called.
                this.finish();
                if (mTokenListener != null){
                    mTokenListener.onComplete(false,"");
                }
            }
        } else if (requestCode == REQ_GET_GOOGLE_ACCOUNT_TOKEN_REQUIRED && resultCode == REQ_GOOGLE_ACCOUNT_TOKEN_RESULT) {// 获取google账号token成功
            String token = data.getStringExtra("token");
            Log.e(TAG, "Google TOKEN received");
            if (mTokenListener != null){
                mTokenListener.onComplete(true,token);
            }
            this.finish();
        } else if (requestCode == REQ_GET_GOOGLE_ACCOUNT_TOKEN_REQUIRED) {// 获取google账号token失败
            if (mTokenListener != null){
                mTokenListener.onComplete(false,"");
            }
            this.finish();
        }
    }
}
