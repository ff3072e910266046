/*
 * Exercises IGGSDKUtils's static calls under Robolectric, with a plain activity set as
 * UnityPlayer.currentActivity before each test. Results are read from Robolectric's records rather
 * than a device: the activity shadow's queue of started intents, the latest AlertDialog and toast,
 * the application's broadcasts, and the shadow package manager. nextStarted pops one started
 * intent, chosen unwraps a chooser, and click presses a button on the latest dialog and checks
 * that it closed. Listener answers collect in answers in the order the buttons were pressed.
 */
package com.zenbevio.androidplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.Toast;

import com.facebook.share.widget.ShareDialog;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IGGSDKUtilsTest {
    private Activity activity;
    /**
     * Filled by ShowMsgBox listeners: true for OK, false for Cancel.
     */
    private final List<Boolean> answers = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
    }

    private Intent nextStarted() {
        // Removes the intent from the queue. If nothing was started it returns null, and the
        // caller's assertions then throw.
        return shadowOf(activity).getNextStartedActivity();
    }

    private Intent chosen(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // A chooser carries the real share intent under EXTRA_INTENT, and the assertion first
        // makes sure a chooser was started.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
    }

    private void click(int button) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        // Idling runs what the click posted, so the listener and the dismiss have happened before
        // the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        // Every button press in these tests is expected to close its dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void openBrowserViewsTheUrl() {
        IGGSDKUtils.OpenBrowser("https://example.com/news");
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://example.com/news"), intent.getData());
    }

    @Test
    public void showToastReusesOneToast() {
        IGGSDKUtils.ShowToast("first");
        Toast first = ShadowToast.getLatestToast();
        IGGSDKUtils.ShowToast("second");
        // The same Toast object must be reused, with only its text changed by the second call.
        assertSame(first, ShadowToast.getLatestToast());
        assertEquals("second", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void msgBoxWithCancelReportsTheButton() {
        IGGSDKUtils.ShowMsgBox("Quit?", "Exit", "OK", "Cancel", answers::add);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Quit?", shadowOf(dialog).getMessage().toString());
        assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        click(DialogInterface.BUTTON_NEGATIVE);
        IGGSDKUtils.ShowMsgBox("Quit?", "Exit", "OK", "Cancel", answers::add);
        click(DialogInterface.BUTTON_POSITIVE);
        // The answers follow the click order: Cancel first, then OK.
        assertEquals(List.of(false, true), answers);
    }

    @Test
    public void msgBoxWithOkOnlyReportsOk() {
        IGGSDKUtils.ShowMsgBox("Saved", "Info", "OK", answers::add);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Info", shadowOf(dialog).getTitle().toString());
        // The OK-only variant still has a negative button, but it must stay hidden.
        assertFalse(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of(true), answers);
    }

    @Test
    public void isContainPackName() {
        PackageInfo line = new PackageInfo();
        line.packageName = "jp.naver.line.android";
        // Robolectric's package manager knows only what the test installs here. An empty name is
        // expected to be reported as not installed.
        shadowOf(activity.getPackageManager()).installPackage(line);
        assertTrue(IGGSDKUtils.isContainPackName("jp.naver.line.android"));
        assertFalse(IGGSDKUtils.isContainPackName("com.not.installed"));
        assertFalse(IGGSDKUtils.isContainPackName(""));
    }

    @Test
    public void shareMoreWithoutPictureSharesText() {
        // An empty picture path selects the plain-text share.
        IGGSDKUtils.ShareMore("Invite", "Join me", "");
        Intent send = chosen(nextStarted());
        assertEquals("text/plain", send.getType());
        assertEquals("Join me", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareMoreWithPictureSharesItThroughTheFileProvider() throws IOException {
        File pic = new File(activity.getCacheDir(), "shot.png");
        // The picture is created first, so the path names a real file in the cache directory.
        assertTrue(pic.createNewFile());
        IGGSDKUtils.ShareMore("Invite", "Join me", pic.getPath());
        Intent send = chosen(nextStarted());
        assertEquals("image/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
        assertEquals("content", stream.getScheme());
        // The shared picture must reach the receiver as a content URI under the app's
        // file-provider authority, not as a file path.
        assertEquals("com.syvitia.android.omegalegends.fileprovider", stream.getAuthority());
    }

    @Test
    public void shareByLineOpensLineWithTheImage() {
        IGGSDKUtils.ShareByLine("hi", "/sdcard/shot.png");
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("line://msg/image/sdcard/shot.png", intent.getDataString());
    }

    @Test
    public void shareByTextSendsTheText() {
        IGGSDKUtils.ShareByText("Invite", "Join me");
        Intent send = chosen(nextStarted());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Join me", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Invite", send.getStringExtra(Intent.EXTRA_TITLE));
    }

    @Test
    public void saveToAlbumAsksTheMediaScanner() {
        IGGSDKUtils.SaveToAlbum("/sdcard/shot.png");
        Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(new File("/sdcard/shot.png")), scan.getData());
    }

    @Test
    public void sdkIntAndPlayServicesWithoutPlayServices() {
        assertEquals(35, IGGSDKUtils.GetSDKInt());
        // Robolectric provides no Google Play services, so the check is expected to fail.
        assertFalse(IGGSDKUtils.isGooglePlayServicesAvailable());
    }

    @Test
    public void shareByFacebookHandsThePhotoAndHashtagToFacebook() throws IOException {
        File pic = new File(activity.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(pic)) {
            // A real 4 by 4 PNG, so the share can decode it into a Bitmap.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        IGGSDKUtils.ShareByFacebook("#OmegaLegends", pic.getPath());
        Intent share = nextStarted();
        assertEquals(ShareDialog.FACEBOOK_PACKAGE, share.getPackage());
        assertEquals("#OmegaLegends", share.getStringExtra(Intent.EXTRA_TEXT));
        ArrayList<Bitmap> photos = share.getParcelableArrayListExtra(ShareDialog.EXTRA_PHOTOS, Bitmap.class);
        assertEquals(1, photos.size());
        // The width of 4 shows that the bitmap handed over was decoded from the written file.
        assertEquals(4, photos.get(0).getWidth());
    }
}
