/*
 * Previews one ringtone, passed in the launching Intent, and sets it as the device's default
 * ringtone, notification or alarm sound. After a sound is set, a popup shows a timed progress bar,
 * then flips a success icon. When that flip ends, an ad is shown if the ad manager has one ready.
 * onCreate requests that ad ahead of time and also starts a separate AdLoader over the window. The
 * play button, the completion callback and onStop all share the playing flag and the mediaPlayer
 * field, so they must agree on whether a player is live.
 */
package org.evnelia.callerscreen.flashlight.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import brightest.flashlight.ringtone.theme.alert.R;

import com.garletia.zzzz.ApplicationLike;
import com.garletia.app.ads.AdManager;
import com.garletia.app.ads.AdShowListener;
import com.garletia.lockscreen.device.EventLogger;
import com.garletia.ads.loader.AdLoader;
import com.garletia.ads.loader.AdSource;
import com.garletia.lockscreen.thread.ThreadUtils;
import com.garletia.ads.ui.PopupActivity;

import java.util.ArrayList;

public class RingtoneSettingsActivity extends PopupActivity implements View.OnClickListener {

    /**
     * Read from the "ringtone" extra in onCreate. The title, the preview and every sound address
     * use it, so the extra must be present.
     */
    private Ringtone ringtone;
    /**
     * Null until the first preview. A new player is created for every start, and the old one is
     * released on stop, on completion or in onStop.
     */
    private MediaPlayer mediaPlayer;
    /**
     * True only between a preview start and its stop, completion or onStop. It drives both the
     * play/stop icon and whether onStop has to stop the player.
     */
    private boolean playing = false;
    private ImageView popupClose;
    private ImageView successImage;
    private TextView successText;
    private ProgressBar progressBar;
    private TextView progressText;
    /**
     * Overlay that holds the progress and success views; its visibility decides what Back does.
     */
    private View popupRoot;

    /**
     * Must run after setContentView and after ringtone is set, because it reads the title view and
     * the ringtone name at once. All of these clicks go to this Activity's onClick.
     */
    private void initViews() {
        ((TextView) findViewById(R.id.tv_ringtone_settings_title)).setText(this.ringtone.getName());
        findViewById(R.id.layout_ringtone_settings_back).setOnClickListener(this);
        findViewById(R.id.iv_ringtone_settings_play_state).setOnClickListener(this);
        findViewById(R.id.layout_ringtone_settings_set_ringtone).setOnClickListener(this);
        findViewById(R.id.layout_ringtone_settings_set_notification).setOnClickListener(this);
        findViewById(R.id.layout_ringtone_settings_set_alarm).setOnClickListener(this);
        // The popup fields are bound here, so showProgressPopup, animateSuccess and onBackPressed
        // depend on initViews having run.
        bindPopupViews();
    }

    /**
     * Resets the popup to 0% with the success views hidden, so a repeat run starts from scratch.
     * After 100 ms on the UI thread it counts up to 100% over 1500 ms.
     */
    private void showProgressPopup(String title) {
        this.popupRoot.setVisibility(View.VISIBLE);
        this.successImage.setVisibility(View.INVISIBLE);
        this.successText.setVisibility(View.INVISIBLE);
        this.progressText.setVisibility(View.VISIBLE);
        this.progressBar.setVisibility(View.VISIBLE);
        ((TextView) this.popupRoot.findViewById(R.id.tv_ringtone_settings_popup_title)).setText(title);
        this.progressText.setText("0%");
        this.progressBar.setProgress(0);
        ThreadUtils.scheduleTaskOnUiThread(100L, new Runnable() {
            public void run() {
                // Fake progress over 1.5 seconds, then show the success state
                new CountDownTimer(1500, 15) {
                    public void onTick(long millisUntilFinished) {
                        // Elapsed share of 1500 ms as a truncated percentage. For example, 750 ms
                        // left gives (1500 - 750) / 1500 * 100 = 50. Ticks come every 15 ms, and
                        // onFinish sets 100% itself rather than relying on the last tick.
                        final int progress = (int) ((((float) (1500 - millisUntilFinished)) / 1500.0f) * 100.0f);
                        ThreadUtils.runOnUiThread(new Runnable() {
                            public void run() {
                                RingtoneSettingsActivity.this.progressText.setText(progress + "%");
                                RingtoneSettingsActivity.this.progressBar.setProgress(progress);
                            }
                        });
                    }

                    public void onFinish() {
                        ThreadUtils.runOnUiThread(new Runnable() {
                            public void run() {
                                RingtoneSettingsActivity.this.progressText.setText("100%");
                                RingtoneSettingsActivity.this.progressBar.setProgress(100);
                                // Swaps the progress views for the success views in the same
                                // overlay before the flip starts, so the flip animates a visible
                                // icon.
                                RingtoneSettingsActivity.this.progressText.setVisibility(View.INVISIBLE);
                                RingtoneSettingsActivity.this.progressBar.setVisibility(View.INVISIBLE);
                                RingtoneSettingsActivity.this.successImage.setVisibility(View.VISIBLE);
                                RingtoneSettingsActivity.this.successText.setVisibility(View.VISIBLE);
                                RingtoneSettingsActivity.this.animateSuccess();
                            }
                        });
                        cancel();
                    }
                }.start();
            }
        });
    }

    /**
     * Keeps the flag and the button icon in step: a stop icon while playing, a play icon
     * otherwise.
     */
    private void updatePlayState(boolean isPlay) {
        this.playing = isPlay;
        ImageView imageView = (ImageView) findViewById(R.id.iv_ringtone_settings_play_state);
        if (isPlay) {
            imageView.setImageResource(R.drawable.ic_ringtone_list_stop);
        } else {
            imageView.setImageResource(R.drawable.ic_ringtone_list_play);
        }
    }

    private void bindPopupViews() {
        this.popupRoot = findViewById(R.id.layout_ringtone_settings_popup_root);
        this.popupClose = (ImageView) findViewById(R.id.iv_ringtone_settings_popup_close);
        this.progressBar = (ProgressBar) findViewById(R.id.pb_ringtone_settings_progress);
        this.progressText = (TextView) findViewById(R.id.tv_ringtone_settings_progress);
        this.successImage = (ImageView) findViewById(R.id.iv_ringtone_settings_set_successfully);
        this.successText = (TextView) findViewById(R.id.tv_ringtone_settings_set_successfully);
        this.popupClose.setOnClickListener(this);
    }

    /**
     * Turns the success icon edge-on (0 to 90 degrees about Y in 500 ms) and back (90 to 0 in 500
     * ms), so it flips over in 1 s total. The back animation starts from the enter animation's end
     * listener, and the ad check runs only when the back animation ends.
     */
    private void animateSuccess() {
        ObjectAnimator enterAnimator = ObjectAnimator.ofFloat(this.successImage, View.ROTATION_Y, new float[]{0.0f, 90.0f}).setDuration(500);
        enterAnimator.start();
        final ObjectAnimator backAnimator = ObjectAnimator.ofFloat(this.successImage, View.ROTATION_Y, new float[]{90.0f, 0.0f}).setDuration(500);
        backAnimator.addListener(new Animator.AnimatorListener() {
            public void onAnimationStart(Animator animation) {
            }

            public void onAnimationEnd(Animator animation) {
                AdManager adManager = AdManager.instance;
                // When no ad is ready, nothing else happens here; onCreate requests one earlier
                // whenever none is ready.
                if (adManager.canShow("YOUR_FACEBOOK_PLACEMENT_ID")) {
                    adManager.showAd("YOUR_FACEBOOK_PLACEMENT_ID", new AdShowListener() {
                        public void onAdShow() {
                            EventLogger.logParamsEventForce("广告", "设置Ringtone");
                        }

                        // Launches this activity class again, with the same ringtone, once the ad is dismissed.
                        public void onAdClosed() {
                            Intent intent = new Intent(RingtoneSettingsActivity.this, RingtoneSettingsActivity.class);
                            intent.putExtra("ringtone", ringtone);
                            RingtoneSettingsActivity.this.startActivity(intent);
                        }

                        public void onAdClicked() {
                        }
                    });
                }
            }

            public void onAnimationCancel(Animator animation) {
            }

            public void onAnimationRepeat(Animator animation) {
            }
        });
        enterAnimator.addListener(new Animator.AnimatorListener() {
            public void onAnimationStart(Animator animation) {
            }

            public void onAnimationEnd(Animator animation) {
                backAnimator.start();
            }

            public void onAnimationCancel(Animator animation) {
            }

            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    /**
     * Back first closes the popup if it is open; only a press with the popup hidden finishes the
     * screen.
     */
    public void onBackPressed() {
        if (this.popupRoot.getVisibility() == View.VISIBLE) {
            this.popupRoot.setVisibility(View.GONE);
        } else {
            finish();
        }
    }

    /**
     * Dispatches, by view id, every click registered in initViews and bindPopupViews.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_ringtone_settings_play_state:
                // With a player present, a playing preview is stopped and released, and a stopped
                // one is restarted with a new player. The null case below, the first tap, runs the
                // same start steps.
                if (this.mediaPlayer != null) {
                    if (this.playing) {
                        updatePlayState(false);
                        this.mediaPlayer.stop();
                        this.mediaPlayer.release();
                        return;
                    }
                    this.mediaPlayer = MediaPlayer.create(this, this.ringtone.getSrcId());
                    updatePlayState(true);
                    this.mediaPlayer.start();
                    // Completion resets the icon and releases the player, so the next tap builds a
                    // fresh one.
                    this.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        public void onCompletion(MediaPlayer mp) {
                            RingtoneSettingsActivity.this.updatePlayState(false);
                            RingtoneSettingsActivity.this.mediaPlayer.release();
                        }
                    });
                    return;
                }
                this.mediaPlayer = MediaPlayer.create(this, this.ringtone.getSrcId());
                updatePlayState(true);
                this.mediaPlayer.start();
                this.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mp) {
                        RingtoneSettingsActivity.this.updatePlayState(false);
                        RingtoneSettingsActivity.this.mediaPlayer.release();
                    }
                });
                return;
            case R.id.layout_ringtone_settings_back:
                finish();
                return;
            case R.id.layout_ringtone_settings_set_alarm:
                RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_ALARM, Uri.parse("android.resource://" + getPackageName() + "/" + this.ringtone.getSrcId()));
                showProgressPopup("Set Default Alarm");
                return;
            case R.id.layout_ringtone_settings_set_notification:
                // TYPE_NOTIFICATION, with the same address form as the alarm case.
                RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION, Uri.parse("android.resource://" + getPackageName() + "/" + this.ringtone.getSrcId()));
                showProgressPopup("Set Default Notification");
                return;
            case R.id.layout_ringtone_settings_set_ringtone:
                // TYPE_RINGTONE, with the same address form as the alarm case.
                RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, Uri.parse("android.resource://" + getPackageName() + "/" + this.ringtone.getSrcId()));
                showProgressPopup("Set Default Ringtone");
                return;
            case R.id.iv_ringtone_settings_popup_close:
                this.popupRoot.setVisibility(View.GONE);
                return;
            default:
                return;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ringtone_settings);
        // The caller must put a Ringtone under "ringtone", because initViews reads its name right
        // away.
        this.ringtone = (Ringtone) getIntent().getSerializableExtra("ringtone");
        initViews();
        updatePlayState(false);
        AdManager adManager = AdManager.instance;
        // Requests an ad only when none is ready, so animateSuccess has one to show after a sound
        // is set.
        if (!adManager.canShow("YOUR_FACEBOOK_PLACEMENT_ID")) {
            adManager.loadAd(ApplicationLike.getInstance(), "YOUR_FACEBOOK_PLACEMENT_ID", null);
        }
        // The loader gets the window's root view, and through the listener, the layout it asks
        // for.
        AdLoader loader = new AdLoader(getWindow().getDecorView(), new AdLoader.AdListener() {
            public int getLayoutResId() {
                return R.layout.layout_facebook_night_mode_setting;
            }
        });
        ArrayList<AdSource> sources = new ArrayList<>();
        sources.add(new AdSource("admob", "YOUR_ADMOB_AD_UNIT_ID"));
        // placeholder Baidu ad id
        sources.add(new AdSource("baidu", Integer.valueOf(0)));
        // Sources must be set before startLoading; they are listed in the order added, admob
        // first.
        loader.setAds(sources);
        loader.startLoading();
    }

    protected void onStop() {
        // Stops audio when the screen leaves view. The playing check means a preview already
        // stopped or finished, and so already released, is not touched again.
        if (this.playing) {
            updatePlayState(false);
            this.mediaPlayer.stop();
            this.mediaPlayer.release();
        }
        super.onStop();
    }
}
