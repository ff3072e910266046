/*
 * Static helpers that act on UnityPlayer.currentActivity: they open URLs, show toasts and dialogs,
 * check for installed packages and Google Play services, share through other apps, ask the media
 * scanner to index a file and open the SDK's real-name panel. Toast and the verification panel are
 * posted to the UI thread, while dialogs, sharing and URL opening run on the caller's thread. The
 * only shared state is the static toast.
 */
package com.zenbevio.androidplugin;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.syvitia.sdk.compliance.IGGCompliance;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.realname.IGGVerificationPanelListener;
import com.unity3d.player.UnityPlayer;

import java.io.File;

public class IGGSDKUtils {
	/**
	 * A sentinel telling createConfirmDialog to skip setIcon.
	 */
	public static final int NO_ICON = -1;
	/**
	 * Shared by every ShowToast call, so a new message replaces the text of the toast already
	 * showing.
	 */
	private static Toast toast;
	/**
	 * On failure, the callers in SwitchsToGmailLoginActivity pass success false with an empty
	 * token string.
	 */
	public interface TokenListener{
		void onComplete(boolean success, String token);
	}
	/**
	 * isOk is true for the positive button and false for the negative one.
	 */
	public interface MsgBoxReturnListener{
		void onComplete(boolean isOk);
	}

	/**
	 * The listener is stored in a static field, so a second call before the first finishes
	 * replaces the first listener.
	 */
	public static void FetchGoogleToken(TokenListener token_listener){
		SwitchsToGmailLoginActivity.FetchToken(token_listener);

	}
	/**
	 * 打开浏览器
	 */
	public static  void OpenBrowser(String url)
	{
		Uri uri = Uri.parse(url);
		// If no installed app handles the URI, startActivity throws ActivityNotFoundException.
		Intent intent = new Intent(Intent.ACTION_VIEW,uri);
		UnityPlayer.currentActivity.startActivity(intent);
	}

	/**
	 * 提示
	 */
	public static void ShowToast(final String msg)
	{
		// Toast work is posted to the UI thread, so this can be called from any thread.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (toast == null) {
					toast = Toast.makeText(UnityPlayer.currentActivity, msg, Toast.LENGTH_SHORT);
				} else {
					toast.setText(msg);
				}

				toast.show();
			}
		});

	}

	/**
	 * 消息框
	 */
	public static void ShowMsgBox(String message, String title, String ok, String cancel, final MsgBoxReturnListener listener) {
		// Both buttons dismiss the dialog before reporting to the listener; back or an outside tap
		// closes the dialog without calling it.
		Dialog msgBox = createConfirmDialog(UnityPlayer.currentActivity, title, message, ok, cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        listener.onComplete(true);
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        listener.onComplete(false);
                    }
                }, NO_ICON);
		msgBox.show();
	}
	/**
	 * A single-button variant whose listener only ever receives true.
	 */
	public static void ShowMsgBox(String message, String title, String ok, final MsgBoxReturnListener listener) {
		Dialog msgBox = createMessageDialog(UnityPlayer.currentActivity, title, message, ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						listener.onComplete(true);
				}
			});

		msgBox.show();
	}
	public static Dialog createConfirmDialog(Context context, String title, String message, String okBtnTxt, String cancelBtnTxt, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener
			cancelListener, int iconResId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// Any value other than NO_ICON is passed to setIcon as a drawable resource id.
		if (iconResId != NO_ICON) {
			builder.setIcon(iconResId);
		}
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(okBtnTxt, okListener);
		builder.setNegativeButton(cancelBtnTxt, cancelListener);
		builder.setCancelable(true);
		return builder.create();
	}
	/**
	 * One positive button. The dialog is cancelable, so back or an outside tap closes it without
	 * calling the listener.
	 */
	public static Dialog createMessageDialog(Context context, String title, String message, String okBtnTxt, DialogInterface.OnClickListener okListener) {
		// A null button text adds no negative button.
		return createConfirmDialog(context, title, message, okBtnTxt, null, okListener, null, NO_ICON);
	}
	/**
	 * Null or empty names give false; otherwise the package counts as present if the
	 * PackageManager finds it. GET_UNINSTALLED_PACKAGES also matches apps that were uninstalled
	 * but kept their data.
	 */
	public static boolean isContainPackName(String pkName)
	{
		if(pkName==null || "".equals(pkName))
		{
			return false;
		}
		try
		{
			UnityPlayer.currentActivity.getPackageManager().getApplicationInfo(pkName, PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		}
		catch(PackageManager.NameNotFoundException e)
		{
			return false;
		}
	}

	/**
	 * 分享信息
	 */
	public static void ShareMore(String title, String msg, String pic)
	{
        Intent intent = new Intent(Intent.ACTION_SEND);
        // An empty pic shares text only. Otherwise the file is exposed through FileProvider under
        // the authority "<packageName>.fileprovider"; getUriForFile throws
        // IllegalArgumentException if no such provider covers the path.
        if(!"".equals(pic))
        {
			Uri fileUri = FileProvider.getUriForFile(UnityPlayer.currentActivity,UnityPlayer.currentActivity.getPackageName() + ".fileprovider",new File(pic));
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, fileUri);
        }
        else
        {
            intent.setType("text/plain");   //设置分享内容的类型
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, msg);
        //创建分享的Dialog
        intent = Intent.createChooser(intent, title);
        // The chooser is shown on every call, with title as its heading.
        UnityPlayer.currentActivity.startActivity(intent);
	}

	/**
	 * 以lien形式分享
	 */
	public static void ShareByLine(String msg, String path)
	{
		String url = "line://msg/image" + new File(path).getAbsolutePath();
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		UnityPlayer.currentActivity.startActivity(intent);
	}

	/**
	 * 以fb形式分享
	 */
	public static void ShareByFacebook(String msg, String path)
	{

		// The image is decoded fully into memory and sent as a bitmap; msg becomes the post's
		// hashtag.
		ShareDialog shareDialog = new ShareDialog(UnityPlayer.currentActivity);
		Bitmap bmp = BitmapFactory.decodeFile(new File(path).getAbsolutePath());
		// A file that fails to decode is logged and nothing is shared.
		if(bmp==null){
			Log.e("TAG","ShareMore:  bmp is null");
			return;
		}
		SharePhoto photo = new SharePhoto.Builder()
				.setBitmap(bmp)
				.build();

		SharePhotoContent content = new SharePhotoContent.Builder()
				.addPhoto(photo)
				.setShareHashtag(new ShareHashtag.Builder()
						.setHashtag(msg)
						.build())
				.build();

		shareDialog.show(content);


	}

	/**
	 * 分享文本
	 */
	public static void ShareByText(String title, String msg){
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_TITLE, title);
		shareIntent.putExtra(Intent.EXTRA_TEXT, msg);
		shareIntent.setType("text/plain");

		//设置分享列表的标题，并且每次都显示分享列表
		shareIntent = Intent.createChooser(shareIntent, title);
		UnityPlayer.currentActivity.startActivity(shareIntent);
	}

	/**
	 * 获取是否有Google Play services
	 * @return bool
	 */
	public static boolean isGooglePlayServicesAvailable() {
		GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();

		int result = googleAPI.isGooglePlayServicesAvailable(UnityPlayer.currentActivity);

		// Only SUCCESS counts; any other status, such as missing, disabled or needing an update,
		// gives false.
		if(result != ConnectionResult.SUCCESS)
		{
			return false;
		}
		else
		{
			return true;
		}

	}

	/**
	 * 保存到相册
	 */
	public static void SaveToAlbum(String filepath)
	{
		// Asks the media scanner to index the file so it shows up in gallery apps; the file is not
		// copied.
		Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri contentUri = Uri.fromFile(new File(filepath));
		scanIntent.setData(contentUri);
		UnityPlayer.currentActivity.sendBroadcast(scanIntent);
	}


	/**
	 * 获取SDK版本int
	 */
	public static int GetSDKInt()
	{
		// The API level of the device the code is running on.
		return Build.VERSION.SDK_INT;
	}

	/**
	 * 显示实名面板
	 */
	public static void ShowRealNameVerificationPanel(IGGVerificationPanelListener listener) {
		// The panel is shown from the UI thread, and its close and error callbacks are forwarded
		// unchanged to the caller's listener.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new IGGCompliance().showRealNameVerificationPanel(UnityPlayer.currentActivity, new IGGVerificationPanelListener() {
					@Override
					public void onClose() {
						listener.onClose();
					}
					@Override
					public void onError(IGGException igge) {
						listener.onError(igge);
					}
				});
			}
		});
	}

}
