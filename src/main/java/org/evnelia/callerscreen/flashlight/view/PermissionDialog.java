/*
 * Shows a titleless dialog built from the dialog_permission layout, with the OK and close buttons
 * both routed to onClick. OK opens the system accessibility settings and then calls
 * callback.onClick. Any other clicked view calls callback.onClose. Either way the dialog then
 * dismisses itself, and a null callback is skipped.
 */
package org.evnelia.callerscreen.flashlight.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;

import brightest.flashlight.ringtone.theme.alert.R;

/** Asks the user to turn on the app's accessibility service; OK leads to the accessibility settings. */
public class PermissionDialog extends Dialog implements View.OnClickListener {
    private Callback callback;

    public interface Callback {
        void onClose();

        void onClick();
    }

    public PermissionDialog(Context context) {
        super(context);
    }

    public void setDialogCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_permission);
        findViewById(R.id.permission_ok).setOnClickListener(this);
        findViewById(R.id.permission_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.permission_ok) {
            Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
            // The dialog's context need not be an Activity, and starting an activity from a
            // non-Activity context requires NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
            if (callback != null) {
                callback.onClick();
            }
        } else if (callback != null) {
            callback.onClose();
        }
        dismiss();
    }
}
