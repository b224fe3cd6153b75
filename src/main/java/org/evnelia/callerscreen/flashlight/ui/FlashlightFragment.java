/*
 * Runs the flashlight screen. A scroll picker offers six numbered frequencies plus SOS and posts
 * FrequencyEvent or SosToggleEvent, and the power button posts TorchStateEvent.
 * FlashlightController calls renderLightButton back so the button and tower images follow the
 * light's state. On creation the screen loads scaled picker bitmaps, requests the camera
 * permission if it is missing, and otherwise switches the light on automatically on first entry or
 * when "light_on_start" is set. A caller-show entry opens PreviewActivity and clears a one-time
 * red-dot hint persisted as "caller_red_hot_guided".
 */
package org.evnelia.callerscreen.flashlight.ui;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;

import brightest.flashlight.ringtone.theme.alert.R;

import com.garletia.lockscreen.device.EventLogger;
import com.garletia.lockscreen.device.ScreenUtils;
import com.garletia.lockscreen.prefs.Preferences;
import com.garletia.zzzz.viewpage.AbstractFragment;
import com.garletia.zzzz.widget.ScrollPickerView;
import com.garletia.zzzz.widget.StringScrollPicker;

import event.EventBus;

import java.util.ArrayList;

import org.evnelia.callerscreen.flashlight.camera.FlashlightController;
import org.evnelia.callerscreen.flashlight.camera.SoundPlayer;

/**
 * Flashlight fragment.
 */
public class FlashlightFragment extends AbstractFragment {

    private ImageView switchButton;
    private StringScrollPicker frequencyPicker;

    private int selectedIndex;
    private ArrayList<CharSequence> pickerItems;
    private String[] labels;

    /**
     * Picker item bitmaps scaled to 80 dp tall. Only offBitmap is applied to the picker here.
     */
    private Bitmap onBitmap, offBitmap;
    private ImageView towerView;

    private boolean strobeGuidePending;
    private ValueAnimator strobeGuideAnimator;
    private boolean callerRedHotGuided;

    private void resetState() {

    }

    /**
     * Each drawable is decoded and then rescaled with a matrix. The horizontal factor, width
     * divided by width, is 1, and the vertical factor is dp2Px(80) divided by the height, so the
     * source width is kept and the height becomes 80 dp. Example: a 200×160 px source on a device
     * where 80 dp is 240 px scales by 1 × 1.5, giving 200×240.
     */
    private void loadBitmaps() {
        Bitmap originOff = BitmapFactory.decodeResource(getResources(), R.drawable.flash_light_item);
        float width = originOff.getWidth(), height = originOff.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(width / width, ScreenUtils.dp2Px(80) / height);
        offBitmap = Bitmap.createBitmap(originOff, 0, 0, (int) width, (int) height, matrix, true);

        Bitmap originOn = BitmapFactory.decodeResource(getResources(), R.drawable.flash_light_item_on);
        width = originOn.getWidth();
        height = originOn.getHeight();
        matrix = new Matrix();
        matrix.postScale(width / width, ScreenUtils.dp2Px(80) / height);
        onBitmap = Bitmap.createBitmap(originOn, 0, 0, (int) width, (int) height, matrix, true);
    }

    @Override
    public int getContentViewId() {
        return R.layout.layout_flashlight;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadBitmaps();
        towerView = findViewById(R.id.iv_tower, ImageView.class);
        switchButton = findViewById(R.id.flashlight_switch, ImageView.class);
        callerRedHotGuided = Preferences.getBoolean("caller_red_hot_guided", false);
        frequencyPicker = findViewById(R.id.frequency_ssp, StringScrollPicker.class);

        // There are seven picker positions. Indices 0 to 5 show their number above a bar,
        // separated by an HTML line break, and index 6 shows SOS. labels holds the same texts as
        // plain strings, and the picker starts at index 0.
        labels = new String[7];
        pickerItems = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            pickerItems.add(Html.fromHtml(i + "<br>" + "|"));
            labels[i] = i + "";
        }
        pickerItems.add(Html.fromHtml("SOS<br>|"));
        labels[6] = "SOS";
        frequencyPicker.setData(pickerItems);
        frequencyPicker.setSelectedPosition(0);
        frequencyPicker.setOnSelectedListener(new ScrollPickerView.OnSelectedListener() {
            @Override
            public void onSelected(ScrollPickerView scrollPickerView, int position) {
                // Index 6 toggles SOS. Any other index posts its position as the frequency, so
                // index 0 posts FrequencyEvent(0). Any selection also dismisses a pending strobe
                // guide.
                selectedIndex = position;
                //Listen to item change event.
                if (selectedIndex == 6) {
                    //SOS
                    EventBus.getDefault().post(new FlashlightController.SosToggleEvent());
                } else {
                    //Frequency
                    EventBus.getDefault().post(new FlashlightController.FrequencyEvent(position));
                }
                if (strobeGuidePending) {
                    strobeGuidePending = false;
                    if (strobeGuideAnimator != null) {
                        strobeGuideAnimator.cancel();
                        findViewById(R.id.layout_strobe_guide).setVisibility(View.GONE);
                    }
                }
            }

        });
        frequencyPicker.setOnMoveListener(new ScrollPickerView.OnMoveListener() {
            @Override
            public void onMove() {
                // Every movement of the picker plays the move sound through the SoundPlayer
                // instance.
                SoundPlayer.instance.playMove();
            }
        });
        findViewById(R.id.layout_caller_show).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), PreviewActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                EventLogger.logEventForce("手电筒-来电秀按钮");
                // The red-dot hint is hidden and its flag persisted only on the first tap. Later
                // taps just open the preview.
                if (!callerRedHotGuided) {
                    findViewById(R.id.layout_caller_red_hot).setVisibility(View.GONE);
                    Preferences.setBoolean("caller_red_hot_guided", true);
                    callerRedHotGuided = true;
                }
            }
        });

        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlashlightController controller = FlashlightController.getInstance();
                if (!controller.getLightStatus()) {
                }
                // The tap posts TorchStateEvent whatever the light's current state. The images
                // change only when the controller calls renderLightButton.
                EventBus.getDefault().post(new FlashlightController.TorchStateEvent());
                EventLogger.logEventForce("手电筒-主页按钮");
            }
        });

        frequencyPicker.setBackgroundResource(R.drawable.flash_light_header_off);
        frequencyPicker.setItemDrawable(offBitmap);

        FlashlightController.getInstance().setUICallback(new FlashlightController.ControlCallback() {
            @Override
            public void renderLightButton(int status) {
                // A status of 1 shows the light-on images. Any other value shows the off images.
                if (status == 1) {
                    switchButton.setImageResource(R.drawable.short_cut_flash);
                    towerView.setImageResource(R.drawable.ic_tower_light_on);
                } else {
                    switchButton.setImageResource(R.drawable.short_cut_flash_off);
                    towerView.setImageResource(R.drawable.ic_tower_light_off);
                }
            }

            @Override
            public void renderSOSStatus(int sosStatus) {
            }

            @Override
            public void lightOnScreen(float brightness) {

            }
        });

        // Without camera permission, the camera permission is requested with request code 0 and
        // the auto-on step is skipped for this creation. With permission and the light off, the
        // light is turned on if "first_enter" is still true (default true) or "light_on_start" is
        // set. "first_enter" is then cleared, so later entries light up automatically only through
        // "light_on_start".
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            ActivityCompat.requestPermissions((Activity) getContext(), new String[]{Manifest.permission.CAMERA}, 0);
        } else {
            if (!FlashlightController.getInstance().getLightStatus()) {
                if (Preferences.getBoolean("first_enter", true)
                        || Preferences.getBoolean("light_on_start", false)) {
                    EventBus.getDefault().post(new FlashlightController.TorchStateEvent());
                    Preferences.setBoolean("first_enter", false);
                }
            }
        }
        // The hint stays visible on each creation until the caller-show entry has been tapped
        // once.
        if (!callerRedHotGuided) {
            findViewById(R.id.layout_caller_red_hot).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resetState runs on return from another activity only while "visit_caller_screen" is
        // stored true.
        if (Preferences.getBoolean("visit_caller_screen", false)) {
            resetState();
        }
    }
}
