package com.syvitia.sdk.compliance;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.misc.R;
import com.syvitia.sdk.realname.IGGVerificationPanelListener;

/**
 * Compliance features of the SDK.
 */
public class IGGCompliance {
    public static final String ERROR_REALNAME_FIELD_EMPTY = "REALNAME_FIELD_EMPTY";

    /**
     * Shows the real-name panel on the activity: the player's real name and ID-card number, a
     * submit and a close control. However the panel goes away, onClose is called once. Submitting
     * with a field empty calls onError and leaves the panel open.
     */
    public void showRealNameVerificationPanel(final Activity activity, final IGGVerificationPanelListener listener) {
        LinearLayout form = new LinearLayout(activity);
        form.setOrientation(LinearLayout.VERTICAL);
        final EditText name = new EditText(activity);
        name.setHint(R.string.igg_realname_name_hint);
        final EditText idCard = new EditText(activity);
        idCard.setHint(R.string.igg_realname_id_hint);
        form.addView(name);
        form.addView(idCard);

        final AlertDialog panel = new AlertDialog.Builder(activity)
                .setTitle(R.string.igg_realname_title)
                .setView(form)
                .setPositiveButton(R.string.igg_realname_submit, null)
                .setNegativeButton(R.string.igg_realname_close, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        listener.onClose();
                    }
                })
                .create();
        panel.show();
        // Set after show, so that a submit with a field empty does not close the panel.
        panel.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(name.getText()) || TextUtils.isEmpty(idCard.getText())) {
                    listener.onError(new IGGException(ERROR_REALNAME_FIELD_EMPTY,
                            activity.getString(R.string.igg_realname_empty)));
                    return;
                }
                panel.dismiss();
            }
        });
    }
}
