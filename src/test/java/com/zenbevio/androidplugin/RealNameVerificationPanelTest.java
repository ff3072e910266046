/*
 * Drives the real-name verification dialog under Robolectric. Setup shows the dialog through
 * IGGSDKUtils with a listener that records each callback as a string in calls. Each test then
 * presses a dialog button, runs the main looper, and checks two things: whether the dialog stayed
 * open, and which callbacks arrived and in what order.
 */
package com.zenbevio.androidplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import com.syvitia.sdk.compliance.IGGCompliance;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.realname.IGGVerificationPanelListener;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RealNameVerificationPanelTest {
    /**
     * Callback log, one entry per listener call in arrival order. JUnit 4 makes a new test
     * instance for each test, so every test starts with an empty list.
     */
    private final List<String> calls = new ArrayList<>();
    private AlertDialog panel;

    @Before
    public void showPanel() {
        // Set before the panel is shown so it has a live activity to appear on; setup() takes the
        // activity through create, start and resume.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        IGGSDKUtils.ShowRealNameVerificationPanel(new IGGVerificationPanelListener() {
            @Override
            public void onClose() {
                calls.add("close");
            }

            @Override
            public void onError(IGGException igge) {
                // Records the error code so a test can tell which check failed, e.g. "error "
                // followed by ERROR_REALNAME_FIELD_EMPTY.
                calls.add("error " + igge.getCode());
            }
        });
        // Takes the dialog just shown; the title check stops setup early if some other dialog was
        // picked up.
        panel = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Real-name verification", shadowOf(panel).getTitle().toString());
    }

    private void click(int button) {
        panel.getButton(button).performClick();
        // Runs work posted by the click, such as dismissal and listener calls, so the asserts see
        // its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void closeReportsOnClose() {
        click(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(panel.isShowing());
        assertEquals(List.of("close"), calls);
    }

    @Test
    public void submitWithAnEmptyFieldReportsErrorAndStaysOpenUntilBothAreFilled() {
        // The first child is treated as the name field and the second as the ID field. Only the
        // name is filled here, so this submit must report an error and keep the dialog open.
        ViewGroup form = (ViewGroup) shadowOf(panel).getView();
        ((EditText) form.getChildAt(0)).setText("Li Lei");
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(panel.isShowing());
        assertEquals(List.of("error " + IGGCompliance.ERROR_REALNAME_FIELD_EMPTY), calls);

        ((EditText) form.getChildAt(1)).setText("110101199003071234");
        click(DialogInterface.BUTTON_POSITIVE);
        assertFalse(panel.isShowing());
        assertEquals("close", calls.get(1));
    }
}
