/*
 * A dialog-styled activity that asks for runtime permissions and, once every requested one is
 * granted, toggles the flashlight and shows an on or off toast. Callers launch it through the
 * static startActivity, which packs one or more permission names into the "requested_permission"
 * extra. The positive button reads that list back, drops the permissions already granted and
 * requests the rest under one request code. onRequestPermissionsResult checks that code and closes
 * the activity whatever the outcome, and the negative button closes it at once. The message text
 * is the flashlight explanation whatever permissions were passed.
 */
package com.quick.easyswipe.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.quick.easyswipe.R;
import com.quick.easyswipe.swipe.common.CommonUtils.AppChecker;
import com.quick.easyswipe.swipe.common.toggle.FlashlightToggle;

import java.util.ArrayList;
import java.util.Arrays;

public class RuntimePermissionDialogActivity extends Activity  {
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; any
     * other code goes to the superclass.
     */
    private static final int MY_PERMISSIONS_REQUEST = 0x1;
    private TextView titleView;
    private TextView messageView;

    /**
     * Filter permissions that are already granted.
     */
    private ArrayList<String> filterDeniedPermissions(
            final ArrayList<String> permissions) {

        // Sized to the input as an upper bound. The input must be non-null, since size() is called
        // on it. An empty result, when everything is already granted, makes the positive button
        // just finish.
        ArrayList<String> deniedPermissions = new ArrayList<>(permissions.size());

        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) !=
                    PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permission);
            }
        }

        return deniedPermissions;
    }

    private void showFlashlightMessage() {
        messageView.setText(getString(R.string.swipe_open_flashlight_permission));
    }

    private void toggleFlashlight(Context context) {
        // onAndOff flips the current state, so isOpen afterwards reports the new state, which the
        // toast then describes.
        FlashlightToggle.getInstance().onAndOff(context);

        if (FlashlightToggle.getInstance().isOpen()) {
            AppChecker.swipeToast(context, context.getResources().getString(R.string.swipe_flash_on));
        } else {
            AppChecker.swipeToast(context, context.getResources().getString(R.string.swipe_flash_off));
        }
    }

    private void askPermissions(final String[] permissions) {
        ActivityCompat.requestPermissions(this,
                permissions, MY_PERMISSIONS_REQUEST);
    }

    /**
     * Permissions whose rationale should be shown to the user.
     */
    private ArrayList<String> filterRationalePermissions(
            final ArrayList<String> permissions) {

        ArrayList<String> rationalePermissions = new ArrayList<>(permissions.size());

        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this, permission)) {
                rationalePermissions.add(permission);
            }
        }

        return rationalePermissions;

    }

    public static void startActivity(Context context, String permission, String... permissions) {
        Intent intent = new Intent(context, RuntimePermissionDialogActivity.class);
        // Example: startActivity(ctx, CAMERA) with no varargs gives an empty array, so totalSize
        // is 0 + 1 = 1. The null check only matters when a caller passes an explicit null array.
        int totalSize = permissions==null? 0 : permissions.length;
        totalSize++;

        ArrayList<String> permissionList = new ArrayList<>(totalSize);
        permissionList.add(permission);

        if( permissions != null) {
            permissionList.addAll(Arrays.asList(permissions));
        }
        intent.putStringArrayListExtra("requested_permission", permissionList);
        // NEW_TASK lets this be called from a non-activity context such as a service or the
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.swipe_activity_runtime_permission_dialog);

        Window window = getWindow();
        // Stretches the dialog window to the full screen width while its height follows the
        // content.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        this.titleView = (TextView) findViewById(R.id.title_text);
        this.messageView = (TextView) findViewById(R.id.message_text);



        findViewById(R.id.negative_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.positive_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> permissions = getIntent().getStringArrayListExtra("requested_permission");
                // Filtering at click time rather than at launch means permissions granted in the
                // meantime are not requested again.
                permissions = filterDeniedPermissions(permissions);
                ArrayList<String> rationalPermissions = filterRationalePermissions(permissions);

                if( !permissions.isEmpty() ){
                    askPermissions( permissions.toArray(new String[permissions.size()]));
                }
                else{
                    finish();
                }
            }
        });

        showFlashlightMessage();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST: {
                // If request is cancelled, the result arrays are empty.
                boolean result = grantResults.length > 0;
                // Example: grantResults {GRANTED, DENIED} sets result to false on the second entry
                // and stops. An empty array from a cancelled request is already false before the
                // loop.
                for(int grantResult : grantResults){
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        result = false;
                        break;
                    }
                }

                // Both branches finish; only a full grant toggles the flashlight first, using the
                // activity itself as the toast context.
                if (result) {
                    toggleFlashlight(this);
                    finish();
                } else {
                    finish();
                }
                return;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.setVisible(true);
    }
}
