/*
 * Settings screen for the blue light filter, with a switch, six color presets, an intensity slider
 * and a screen dim slider. Every control writes its value to Preferences first and then asks
 * BlueLightFilterManager to reapply the filter, so the manager works from the stored values.
 * initViews loads stored values into the views before setupListeners attaches listeners, so
 * filling the sliders writes nothing back. An ad is loaded into the window when the screen opens.
 */
package org.evnelia.callerscreen.flashlight.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import brightest.flashlight.ringtone.theme.alert.R;

import com.garletia.lockscreen.device.BrightnessUtils;
import com.garletia.lockscreen.device.ResourceUtil;
import com.garletia.lockscreen.device.ScreenUtils;
import com.garletia.ads.loader.AdLoader;
import com.garletia.ads.loader.AdSource;
import com.garletia.lockscreen.prefs.Preferences;
import com.garletia.ads.ui.PopupActivity;
import com.activeandroid.Cache;

import java.util.ArrayList;

import org.evnelia.callerscreen.flashlight.bluelight.BlueLightFilterManager;
import org.evnelia.callerscreen.flashlight.bluelight.BlueLightFilterUtils;

public class BluelighFilterActivity extends PopupActivity implements View.OnClickListener {
    private SeekBar screenDimSeekBar;
    private TextView screenDimValueText;
    private SeekBar intensitySeekBar;
    private TextView intensityValueText;
    private Handler handler;
    private int originalBrightness;
    /**
     * Views of the six color presets; each view's tag is the value stored as filter_color when
     * that preset is chosen.
     */
    private int[] filterColorViewIds = {R.id.layout_night, R.id.layout_candle, R.id.layout_led, R.id.layout_sun, R.id.layout_cloud, R.id.layout_light};
    private ImageView checkedImage;
    private FrameLayout switchLayout;
    private TextView colorTemperatureText;

    /**
     * Unchecked cast: clazz only fixes the return type at compile time and is never checked, so a
     * wrong class shows up as a ClassCastException where the result is assigned.
     */
    private <T> T findView(int id, Class<T> clazz) {
        return (T) findViewById(id);
    }

    /**
     * Opens MainActivity when it is not already running, so leaving this screen lands on the main
     * screen. The return button routes here too.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // check if the main activity is launched
        if (MainActivity.isRunning) {
            finish();
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Choosing a preset saves its tag, turns the filter on, updates the switch label to match and
     * reapplies the filter. The loop then highlights the tapped preset and resets the other five,
     * since the previous choice may be any of them.
     */
    @Override
    public void onClick(View v) {
        String colorTag = v.getTag().toString();
        Preferences.setString("filter_color", colorTag);

        Preferences.setBoolean("blue_light_filter_enabled", true);
        TextView switchText = (TextView) switchLayout.findViewById(R.id.tv_switch);
        switchText.setText(ResourceUtil.getString(R.string.text_on_upper));
        BlueLightFilterManager.getInstance().updateBlueLightFilter(false);

        for (int filterColorViewId : filterColorViewIds) {
            View view = findViewById(filterColorViewId);
            String tag = view.getTag().toString();
            if (tag.equals(colorTag)) {
                view.setBackgroundResource(R.drawable.button_filter_background_selected);
            } else {
                view.setBackgroundResource(R.drawable.button_filter_background);
            }
        }

        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_bluelightfilter_setting);
        initViews();
        setupListeners();

        // The handler is created after the listeners are attached. It is first used only when a
        // slider moves, which needs user input after onCreate returns.
        handler = new Handler();

        // The listener supplies the ad layout and a 32 dp margin converted to pixels for this
        // screen.
        AdLoader adLoader = new AdLoader(getWindow().getDecorView(), new AdLoader.AdListener() {
            @Override
            public int getLayoutResId() {
                return R.layout.layout_facebook_night_mode_setting;
            }

            @Override
            public int getWidthMargin() {
                return ScreenUtils.dp2Px(32);
            }
        });
        // Ad sources are handed to the loader in this order before loading starts.
        ArrayList<AdSource> adSources = new ArrayList<>();
        adSources.add(new AdSource("facebook", "YOUR_FACEBOOK_PLACEMENT_ID_NIGHT_MODE"));
        adSources.add(new AdSource("admob", "YOUR_ADMOB_AD_UNIT_ID_NIGHT_MODE"));
        adSources.add(new AdSource("baidu", Integer.valueOf(156635)));
        adLoader.setAds(adSources);
        adLoader.startLoading();

        originalBrightness = BrightnessUtils.getScreenBrightness(this);
    }

    private void setClickListeners(int... ids) {
        for (int id : ids) {
            View view = findViewById(id);
            view.setOnClickListener(this);
        }
    }

    /**
     * Highlights only the preset whose tag equals the stored filter_color, which defaults to auto;
     * if none matches, no preset is highlighted. Views start with their layout background, so only
     * the selected one needs setting.
     */
    private void initViews() {
        colorTemperatureText = findView(R.id.text_color_temperature, TextView.class);
        checkedImage = new ImageView(Cache.getContext());
        checkedImage.setImageResource(R.drawable.ico_filter_checked);
        String colorTag = Preferences.getString("filter_color", "auto");
        for (int filterColorViewId : filterColorViewIds) {
            View view = findViewById(filterColorViewId);
            String tag = view.getTag().toString();
            if (tag.equals(colorTag)) {
                view.setBackgroundResource(R.drawable.button_filter_background_selected);
            }
        }

        boolean enabled = Preferences.getBoolean("blue_light_filter_enabled", false);
        switchLayout = findView(R.id.iv_switch, FrameLayout.class);
        TextView switchText = (TextView) switchLayout.findViewById(R.id.tv_switch);
        if (enabled) {
            switchText.setText(ResourceUtil.getString(R.string.text_on_upper));
        } else {
            switchText.setText(ResourceUtil.getString(R.string.text_off_upper));
        }

        intensityValueText = findView(R.id.tv_intensity_value, TextView.class);
        screenDimValueText = findView(R.id.tv_screen_dim_value, TextView.class);

        intensitySeekBar = findView(R.id.seekbar_bluelightfilter, SeekBar.class);
        // Both sliders run from 0 to 80 and show the raw progress as a percent, so a stored
        // intensity of 25 reads 25%.
        intensitySeekBar.setMax(80);
        int intensityValue = Preferences.getInt("blue_light_filter", 25);
        intensitySeekBar.setProgress(intensityValue);
        intensityValueText.setText(intensityValue + "%");

        screenDimSeekBar = findView(R.id.seekbar_sceen_dim, SeekBar.class);
        screenDimSeekBar.setMax(80);
        int screenDimValue = Preferences.getInt("blue_light_filter_screen_dim", 25);
        screenDimSeekBar.setProgress(screenDimValue);
        screenDimValueText.setText(screenDimValue + "%");

    }

    private void setupListeners() {
        setClickListeners(filterColorViewIds);
        // Flips the stored flag rather than a field, so the switch always acts on the current
        // saved state, then relabels itself and reapplies the filter.
        switchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean enabled = Preferences.getBoolean("blue_light_filter_enabled", false);
                enabled = !enabled;
                Preferences.setBoolean("blue_light_filter_enabled", enabled);
                TextView text = (TextView) switchLayout.findViewById(R.id.tv_switch);
                if (enabled) {
                    text.setText(ResourceUtil.getString(R.string.text_on_upper));
                } else {
                    text.setText(ResourceUtil.getString(R.string.text_off_upper));
                }

                BlueLightFilterManager.getInstance().updateBlueLightFilter(false);
            }
        });

        intensitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {
                // Posted with zero delay, so saving and redrawing run on a later pass of the main
                // loop instead of inside the slider callback. The filter overlay is refreshed only
                // while the filter is on; otherwise the new intensity is just stored.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Preferences.setInt("blue_light_filter", progress);
                        if (BlueLightFilterUtils.isBlueLightFilterEnabled()) {
                            BlueLightFilterManager.getInstance().updateBlueLightFilterView();
                        }
                        intensityValueText.setText(progress + "%");
                    }
                }, 0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        screenDimSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {
                // Unlike intensity, a dim change always goes through updateBlueLightFilter,
                // whether or not the filter is enabled.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Preferences.setInt("blue_light_filter_screen_dim", progress);
                        screenDimValueText.setText(progress + "%");
                        BlueLightFilterManager.getInstance().updateBlueLightFilter(false);
                    }
                }, 0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        findViewById(R.id.layout_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started from the application context, which needs FLAG_ACTIVITY_NEW_TASK because
                // there is no calling activity task.
                Intent intent = new Intent(Cache.getContext(), FilterHelpActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Cache.getContext().startActivity(intent);
            }
        });

        findViewById(R.id.layout_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
