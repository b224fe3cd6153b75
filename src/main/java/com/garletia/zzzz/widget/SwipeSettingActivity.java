/*
 * Shows a switch that mirrors EasySwipe's on/off state. Flipping it stores the new state and
 * starts or stops the swipe service, and the back icon closes the screen.
 */
package com.garletia.zzzz.widget;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.garletia.zzzz.R;
import com.quick.easyswipe.EasySwipe;

/** Turns the edge-swipe panel on or off. */
public class SwipeSettingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_swipe_setting);
        Switch swipeSwitch = (Switch) findViewById(R.id.sw_easy_swipe);
        // setChecked runs before the listener is attached, so showing the current state does not
        // toggle anything or start the service.
        swipeSwitch.setChecked(EasySwipe.isEasySwipeOn());
        swipeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Every change stores the new state first, then the matching branch starts or
                // stops the service.
                EasySwipe.toggleEasySwipe(isChecked);
                if (isChecked) {
                    EasySwipe.tryStartService();
                } else {
                    EasySwipe.stopService(true);
                }
            }
        });
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
