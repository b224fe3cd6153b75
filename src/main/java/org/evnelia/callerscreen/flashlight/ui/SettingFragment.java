/*
 * Settings fragment whose only wiring opens ScreenLightActivity when the screen row is tapped. The
 * listener is attached in onActivityCreated, from the layout given by getContentViewId.
 */
package org.evnelia.callerscreen.flashlight.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import brightest.flashlight.ringtone.theme.alert.R;

import com.garletia.zzzz.viewpage.AbstractFragment;

public class SettingFragment extends AbstractFragment {
    private void setupScreenLightEntry() {
        findViewById(R.id.layout_screen).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(SettingFragment.this.getContext(), ScreenLightActivity.class);
                // startActivity needs FLAG_ACTIVITY_NEW_TASK when the context is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                SettingFragment.this.getContext().startActivity(intent);
            }
        });
    }

    public int getContentViewId() {
        return R.layout.layout_setting;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupScreenLightEntry();
    }
}
