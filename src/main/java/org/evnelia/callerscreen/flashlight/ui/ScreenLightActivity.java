/*
 * Full-screen light: FrontLightView reports a color through its listener, and the activity paints
 * the container background with it. On first use, a slide guide shows until a tap on the guide or
 * on the light view hides it. A stored flag then keeps the guide hidden on later launches.
 */
package org.evnelia.callerscreen.flashlight.ui;

import android.os.Bundle;
import android.view.View;

import brightest.flashlight.ringtone.theme.alert.R;

import com.garletia.lockscreen.prefs.Preferences;
import com.garletia.ads.ui.PopupActivity;

import org.evnelia.callerscreen.flashlight.view.FrontLightView;

public class ScreenLightActivity extends PopupActivity {
    private FrontLightView frontLightView;
    private View containerView;
    private boolean guideShown;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen);
        this.frontLightView = (FrontLightView) findViewById(R.id.front_light_container);
        this.containerView = findViewById(R.id.layout_screen_container);
        // Defaults to false, so the guide appears whenever the flag was never stored.
        this.guideShown = Preferences.getBoolean("screen_guide_status", false);
        if (!this.guideShown) {
            findViewById(R.id.screen_light_slide_guide).setVisibility(View.VISIBLE);
            findViewById(R.id.scrren_light_slide_guide_text).setVisibility(View.VISIBLE);
            View.OnClickListener onClickListener = new View.OnClickListener() {
                public void onClick(View v) {
                    if (!ScreenLightActivity.this.guideShown) {
                        ScreenLightActivity.this.findViewById(R.id.screen_light_slide_guide).setVisibility(View.GONE);
                        ScreenLightActivity.this.findViewById(R.id.scrren_light_slide_guide_text).setVisibility(View.GONE);
                        // Detaches the light view's listener, so taps after the guide closes no
                        // longer reach this handler.
                        ScreenLightActivity.this.frontLightView.setOnClickListener(null);
                        Preferences.setBoolean("screen_guide_status", true);
                    }
                }
            };
            findViewById(R.id.screen_light_slide_guide).setOnClickListener(onClickListener);
            findViewById(R.id.scrren_light_slide_guide_text).setOnClickListener(onClickListener);
            this.frontLightView.setOnClickListener(onClickListener);
        }
        this.frontLightView.setListener(new FrontLightView.ColorListener() {
            public void colorCallback(int argb) {
                ScreenLightActivity.this.containerView.setBackgroundColor(argb);
            }
        });
        // restore runs after setListener, so any color it reports reaches the container
        // background.
        this.frontLightView.restore();
        findViewById(R.id.layout_return).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ScreenLightActivity.this.finish();
            }
        });
    }
}
