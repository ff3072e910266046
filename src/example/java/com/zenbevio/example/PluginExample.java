/*
 * Runs the plug-in's entry points one after another against Robolectric's simulated Android and
 * prints each visible effect: started intents, dialogs, toasts, broadcasts, notifications, disk
 * figures and the lines Agora's handler passes on. play() creates one activity, makes it
 * UnityPlayer.currentActivity and then calls the four stages in a fixed order. The stages share
 * that activity and Robolectric's global records. started() and the Google stage pop the
 * activity's queue of started intents one at a time, click() acts on whichever AlertDialog was
 * shown last, and describe() turns intents into one-line text for the printouts.
 */
package com.zenbevio.example;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.messaging.RemoteMessage;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.realname.IGGVerificationPanelListener;
import com.unity3d.player.UnityPlayer;
import com.zenbevio.androidplugin.FirebaseMessagingService;
import com.zenbevio.androidplugin.GoogleAccountTokenActivity;
import com.zenbevio.androidplugin.IGGSDKUtils;
import com.zenbevio.androidplugin.StorageSpaceUtil;
import com.zenbevio.androidplugin.SwitchsToGmailLoginActivity;

import io.agora.rtc.IRtcEngineEventHandler.AudioVolumeInfo;
import io.agora.unity.AgoraEventHandler;
import io.agora.unity.UnityMessageReceiver;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: plays the plug-in's hosts under Robolectric (Unity, Google's account screens,
 * Firebase and Agora's engine) and prints what comes back. Robolectric needs a JUnit runner, so
 * main() runs play() through one; this is no test.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginExample {
    /**
     * Host activity shared by all stages. Its shadow queues every activity started from it, and
     * each queued intent must be popped right after the call that caused it so that later reads
     * stay in step.
     */
    private Activity unity;

    /**
     * Prints every failure's stack trace to standard error, then ends the process with status 0 if
     * play() passed and 1 if it failed.
     */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(PluginExample.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void play() throws Exception {
        // setup() drives the plain activity through create, start, resume and making it visible
        // before any plug-in call is made.
        unity = Robolectric.buildActivity(Activity.class).setup().get();
        // Set before any stage runs; the stages then look for what the plug-in did on this same
        // activity's shadow.
        UnityPlayer.currentActivity = unity;
        playUnity();
        playGoogleAccountScreens();
        playFirebase();
        playAgoraEngine();
    }

    private void playUnity() throws Exception {
        // Each call that opens a screen is followed by started(), which pops exactly the intent
        // that call queued.
        IGGSDKUtils.OpenBrowser("https://www.example.com/news");
        started("OpenBrowser");
        IGGSDKUtils.ShowToast("Welcome back");
        // Reads the text of the most recently shown toast from Robolectric's record.
        System.out.println("ShowToast -> toast: " + ShadowToast.getTextOfLatestToast());
        IGGSDKUtils.ShowMsgBox("Leave the battle?", "Exit", "OK", "Cancel",
                isOk -> System.out.println("  listener: isOk=" + isOk));
        // IGGSDKUtilsTest expects the Cancel button to report isOk=false and OK to report true.
        // click() idles the main looper, so the listener's line prints before the next call.
        click("ShowMsgBox (OK/Cancel)", DialogInterface.BUTTON_NEGATIVE);
        IGGSDKUtils.ShowMsgBox("Your progress is saved.", "Saved", "OK",
                isOk -> System.out.println("  listener: isOk=" + isOk));
        click("ShowMsgBox (OK only)", DialogInterface.BUTTON_POSITIVE);
        // show() is called here because click() can only find, through
        // ShadowAlertDialog.getLatestDialog, a dialog that has been shown.
        IGGSDKUtils.createConfirmDialog(unity, "Update", "A new version is ready.", "Update", "Later",
                null, (dialog, which) -> System.out.println("  cancel listener called"), IGGSDKUtils.NO_ICON).show();
        click("createConfirmDialog", DialogInterface.BUTTON_NEGATIVE);
        // The first check asks about the app's own package. The second asks about a package this
        // run never installs, which IGGSDKUtilsTest expects to be false.
        System.out.println("isContainPackName(" + unity.getPackageName() + ") -> " + IGGSDKUtils.isContainPackName(unity.getPackageName()));
        System.out.println("isContainPackName(jp.naver.line.android) -> " + IGGSDKUtils.isContainPackName("jp.naver.line.android"));
        // IGGSDKUtilsTest expects false under Robolectric.
        System.out.println("isGooglePlayServicesAvailable -> " + IGGSDKUtils.isGooglePlayServicesAvailable());
        System.out.println("GetSDKInt -> " + IGGSDKUtils.GetSDKInt());

        // A real 8 by 8 PNG in the cache directory gives the picture shares a file that exists and
        // decodes. The quality argument 100 has no effect, as PNG compression is lossless.
        File shot = new File(unity.getCacheDir(), "screenshot.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        IGGSDKUtils.ShareMore("Invite", "Join my guild!", "");
        started("ShareMore (text)");
        IGGSDKUtils.ShareMore("Invite", "Join my guild!", shot.getPath());
        started("ShareMore (picture)");
        IGGSDKUtils.ShareByLine("Join my guild!", shot.getPath());
        started("ShareByLine");
        IGGSDKUtils.ShareByText("Invite", "Join my guild!");
        started("ShareByText");
        // IGGSDKUtilsTest expects an intent aimed at the Facebook app's package, with the hashtag
        // as EXTRA_TEXT and the decoded picture as a one-item bitmap list.
        IGGSDKUtils.ShareByFacebook("#OmegaLegends", shot.getPath());
        started("ShareByFacebook");
        IGGSDKUtils.SaveToAlbum(shot.getPath());
        // SaveToAlbum broadcasts a media-scanner request instead of starting a screen. Index 0 is
        // the first broadcast recorded in this run, which is that request as long as no earlier
        // call broadcast anything.
        System.out.println("SaveToAlbum -> broadcast: " + describe(shadowOf(unity.getApplication()).getBroadcastIntents().get(0)));

        // Nothing types into the panel, so both of its fields stay empty for the clicks below.
        IGGSDKUtils.ShowRealNameVerificationPanel(new IGGVerificationPanelListener() {
            @Override
            public void onClose() {
                System.out.println("  listener: onClose");
            }

            @Override
            public void onError(IGGException igge) {
                System.out.println("  listener: onError " + igge.getCode() + ": " + igge.getMessage());
            }
        });
        // IGGCompliance's panel calls onError with REALNAME_FIELD_EMPTY on an empty submit and
        // returns without dismissing. The close click below relies on that panel still being the
        // latest dialog.
        click("ShowRealNameVerificationPanel, submit empty", DialogInterface.BUTTON_POSITIVE);
        // Closing dismisses the panel, and its dismiss listener calls onClose once.
        click("ShowRealNameVerificationPanel, close", DialogInterface.BUTTON_NEGATIVE);

        // The device's disks are this machine's, its external storage mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The data and external directories both get this working directory's figures, in units of
        // 4096 bytes. For example, 500 GB becomes 122,070,312. The int casts hold only while a
        // figure stays under 2,147,483,647 × 4096 bytes, about 8.8 TB.
        File disk = new File(System.getProperty("user.dir"));
        for (File dir : new File[] {Environment.getDataDirectory(), Environment.getExternalStorageDirectory()}) {
            ShadowStatFs.registerStats(dir, (int) (disk.getTotalSpace() / 4096), (int) (disk.getFreeSpace() / 4096),
                    (int) (disk.getUsableSpace() / 4096));
        }
        // true asks about internal storage and false about external, matching the labels printed.
        System.out.println("StorageSpaceUtil internal: total " + StorageSpaceUtil.GetTotalDiskSpace(true)
                + ", free " + StorageSpaceUtil.GetFreeDiskSpace(true));
        System.out.println("StorageSpaceUtil external (" + Environment.getExternalStorageState() + "): total "
                + StorageSpaceUtil.GetTotalDiskSpace(false) + ", free " + StorageSpaceUtil.GetFreeDiskSpace(false));
    }

    /** Answers the account picker with an account and grants the consent screen. */
    private void playGoogleAccountScreens() throws Exception {
        // The listener prints once the whole chain below has finished, with success and the token,
        // or a failure.
        IGGSDKUtils.FetchGoogleToken((success, token) ->
                System.out.println("  token listener: success=" + success + " token=" + token));
        // Robolectric records activities started for a result but never launches them. Each screen
        // of the chain is therefore built by hand from the recorded intent, and its result is fed
        // back with receiveResult.
        Intent start = shadowOf(unity).getNextStartedActivityForResult().intent;
        System.out.println("FetchGoogleToken -> started " + describe(start));
        SwitchsToGmailLoginActivity login = Robolectric.buildActivity(SwitchsToGmailLoginActivity.class, start).setup().get();
        IntentForResult picker = shadowOf(login).getNextStartedActivityForResult();
        System.out.println("  account picker: " + describe(picker.intent) + ", answered with player@example.com");
        // Answers the account picker as the system would, with the chosen name under
        // AccountManager.KEY_ACCOUNT_NAME.
        shadowOf(login).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "player@example.com"));
        // Once it has the account, the login activity starts the token activity for a result, and
        // that intent is popped here.
        IntentForResult tokenStart = shadowOf(login).getNextStartedActivityForResult();
        // Only created, not taken through setup(). Its outcome is not ready when create() returns,
        // so the loop below polls for it.
        GoogleAccountTokenActivity tokens = Robolectric.buildActivity(GoogleAccountTokenActivity.class, tokenStart.intent).create().get();
        // Waits in 10 ms steps, with no time limit, until the token activity has either finished
        // by itself or asked for the consent screen. FetchGoogleTokenTest does the same with a cap
        // of about five seconds.
        while (!tokens.isFinishing() && shadowOf(tokens).peekNextStartedActivityForResult() == null) {
            Thread.sleep(10);
        }
        // An activity still running at this point has asked for consent; a finished one already
        // holds its result.
        if (!tokens.isFinishing()) {
            IntentForResult consent = shadowOf(tokens).getNextStartedActivityForResult();
            System.out.println("  consent screen: " + describe(consent.intent) + ", granted");
            // RESULT_OK with no data grants consent; the loop below then waits for the activity to
            // finish.
            shadowOf(tokens).receiveResult(consent.intent, Activity.RESULT_OK, null);
            while (!tokens.isFinishing()) {
                Thread.sleep(10);
            }
        }
        // Passes the token activity's result code and data back to the login activity as its
        // activity result. FetchGoogleTokenTest expects the login activity to finish and the
        // listener to be called after this.
        shadowOf(login).receiveResult(tokenStart.intent, shadowOf(tokens).getResultCode(), shadowOf(tokens).getResultIntent());
    }

    private void playFirebase() {
        FirebaseMessagingService service = Robolectric.buildService(FirebaseMessagingService.class).create().get();
        // FirebaseMessagingServiceTest expects one notification whose title is the app's label
        // rather than the payload's Energy, with msg as the text and the app icon.
        service.onMessageReceived(new RemoteMessage(java.util.Map.of("msg", "Your energy is full!", "title", "Energy")));
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // Every notification posted on the shadow manager is printed, so a second one would show
        // up as a second line.
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            System.out.println("Push -> notification: title=" + notification.extras.getString(Notification.EXTRA_TITLE)
                    + " text=" + notification.extras.getString(Notification.EXTRA_TEXT)
                    + " icon=" + service.getResources().getResourceName(notification.getSmallIcon().getResId()));
        }
        // FirebaseMessagingServiceTest expects the new token to become AppsFlyer's uninstall
        // token.
        service.onNewToken("example-fcm-token");
        System.out.println("New token -> AppsFlyer uninstall token: " + AppsFlyerLib.getInstance().getUninstallToken());
    }

    private void playAgoraEngine() {
        // The agora.unity.lib property must hold an absolute path to the native library.
        // System.load throws if the property is unset or the path is relative.
        System.load(System.getProperty("agora.unity.lib"));
        AgoraEventHandler handler = new AgoraEventHandler();
        // Calls the callbacks in the order a session would: joining, a remote user joining, that
        // user muting, a volume report, then the user leaving.
        handler.onJoinChannelSuccess("lobby", 1234, 250);
        handler.onUserJoined(5678, 40);
        handler.onUserMuteAudio(5678, true);
        AudioVolumeInfo speaker = new AudioVolumeInfo();
        speaker.uid = 5678;
        speaker.volume = 120;
        handler.onAudioVolumeIndication(new AudioVolumeInfo[] {speaker}, 130);
        handler.onUserOffline(5678, 0);
        // takeLines returns what UnityMessageReceiver collected from the callbacks above. Tabs
        // inside a line are printed as a backslash and t, so they can be seen.
        for (String line : UnityMessageReceiver.takeLines()) {
            System.out.println("Agora -> Unity received: " + line.replace("\t", "\\t"));
        }
    }

    /**
     * Pops the next intent started from the activity and, for a chooser, prints the intent it
     * wraps under EXTRA_INTENT. If the preceding call started nothing, the popped value is null
     * and getAction throws.
     */
    private void started(String call) {
        Intent intent = shadowOf(unity).getNextStartedActivity();
        if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
            intent = intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
            System.out.println(call + " -> chooser for " + describe(intent));
        } else {
            System.out.println(call + " -> started " + describe(intent));
        }
    }

    /**
     * Prints the latest dialog's title, its message when it has one, and the label of the button
     * about to be pressed. For example: ShowMsgBox (OK only) -> dialog "Saved": Your progress is
     * saved., pressing "OK".
     */
    private static void click(String call, int button) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        System.out.println(call + " -> dialog \"" + shadowOf(dialog).getTitle() + "\""
                + (TextUtils.isEmpty(shadowOf(dialog).getMessage()) ? "" : ": " + shadowOf(dialog).getMessage())
                + ", pressing \"" + dialog.getButton(button).getText() + "\"");
        dialog.getButton(button).performClick();
        // Idling the main looper runs whatever the click posted, such as the listener and the
        // dismiss, before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lists only the non-null fields, in a fixed order, then each extra with its key cut to the
     * part after the last dot. An intent with action VIEW and data x prints Intent{
     * action=android.intent.action.VIEW data=x }. A key without a dot stays whole, since
     * lastIndexOf returns -1 and substring(0) keeps everything.
     */
    private static String describe(Intent intent) {
        StringBuilder text = new StringBuilder("Intent{");
        String[] names = {"action", "data", "type", "package", "component"};
        Object[] values = {intent.getAction(), intent.getDataString(), intent.getType(), intent.getPackage(),
                intent.getComponent() == null ? null : intent.getComponent().getClassName()};
        for (int i = 0; i < names.length; i++) {
            if (values[i] != null) {
                text.append(' ').append(names[i]).append('=').append(values[i]);
            }
        }
        if (intent.getExtras() != null) {
            for (String key : intent.getExtras().keySet()) {
                text.append(' ').append(key.substring(key.lastIndexOf('.') + 1)).append('=').append(intent.getExtras().get(key));
            }
        }
        return text.append(" }").toString();
    }
}
