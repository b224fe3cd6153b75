/*
 * Shows a full-screen preview of the call-flash effects, lets the user pick one, and switches the
 * caller screen on or off. Each resume rebuilds a strip with one item per movie from
 * Movie.getMovies() and reselects the one saved under "selected_flash". Clicking an item calls
 * selectFlash, which highlights it and passes the matching movie to playFlash. playFlash brings
 * forward the video, movie, heart or LED view according to the movie's flags; when a remote file
 * is not on disk yet, it shows a blurred snapshot and starts a download. Download results come in
 * as EventBus events, which the activity registers for in onCreate and unregisters from in
 * onDestroy.
 */
package org.evnelia.callerscreen.flashlight.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import brightest.flashlight.ringtone.theme.alert.R;

import com.garletia.zzzz.ApplicationLike;
import com.garletia.ads.loader.AdLoader;
import com.garletia.ads.loader.AdSource;
import com.garletia.app.ads.AdManager;
import com.garletia.app.ads.AdShowListener;
import com.garletia.app.ads.ServerConfig;
import com.garletia.lockscreen.prefs.Preferences;
import com.garletia.lockscreen.thread.ThreadUtils;
import com.garletia.ads.ui.PopupActivity;
import com.garletia.lockscreen.device.CountryUtil;
import com.garletia.lockscreen.device.EventLogger;
import com.garletia.lockscreen.device.ResourceUtil;
import com.garletia.lockscreen.device.ScreenUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import event.EventBus;

import org.evnelia.callerscreen.flashlight.ApplicationEx;
import org.evnelia.callerscreen.flashlight.call.FileDownloader;
import org.evnelia.callerscreen.flashlight.camera.Movie;
import org.evnelia.callerscreen.flashlight.event.FileDownloadFailedEvent;
import org.evnelia.callerscreen.flashlight.event.FileDownloadedEvent;
import org.evnelia.callerscreen.flashlight.event.ThemeEvent;
import org.evnelia.callerscreen.flashlight.view.HeartLoveAnimLayout;
import org.evnelia.callerscreen.flashlight.view.MovieView;
import org.evnelia.callerscreen.flashlight.view.flashled.FlashLedView;

public class PreviewActivity extends PopupActivity {

    private ImageView answerButton;
    private LinearLayout scroller;
    private MovieView movieView;
    private FlashLedView flashLedView;
    private HeartLoveAnimLayout heartLoveView;
    private LayoutInflater inflater;
    /**
     * Replaced on every onPostResume, and selectFlash searches it by name, so it must be filled
     * before any item can be clicked.
     */
    private List<Movie> movies;
    private VideoView videoView;
    private View blurLayout;
    private View snapshotBackground;
    private ImageView snapshotView;
    private ImageView switchView;

    /**
     * Builds a banner loader on the decor view from three sources and starts it. Each load writes
     * the current time to "last_time_click_ad". onCreate calls it once straight away and again
     * after 8500 ms.
     */
    private void loadAds() {
        final AdLoader adLoader = new AdLoader(getWindow().getDecorView(), new AdLoader.AdListener() {
            @Override
            public int getBannerAdmobHeight() {
                return 64;
            }

            @Override
            public void onAdLoaded(String key) {
                super.onAdLoaded(key);
                Preferences.setLong("last_time_click_ad", System.currentTimeMillis());
            }
        });

        ArrayList<AdSource> adSources = new ArrayList<>();
        adSources.add(new AdSource("facebook", "PREVIEW", "YOUR_FACEBOOK_BANNER_PLACEMENT_ID"));
        adSources.add(new AdSource("admob", "ca-app-pub-0000000000000000/0000000000"));
        adSources.add(new AdSource("baidu", 156633));
        adLoader.setAds(adSources);
        adLoader.setBanner(true);
        adLoader.startLoading();
    }

    /**
     * Resets every item in the strip to black and marks the clicked one. It then matches the
     * view's tag, which onPostResume sets to the movie name, against movies. Every movie with that
     * name is played in turn, so if names repeat, the last one is what shows. If nothing matches,
     * the highlight still moves but the effect on screen stays as it was.
     */
    private void selectFlash(View view) {
        ViewGroup parent = (ViewGroup) view.getParent();
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            parent.getChildAt(i).setBackgroundResource(R.color.black);
        }
        view.setBackgroundResource(R.color.color_FF2B2B2B);
        String tag = (String) view.getTag();

        for (final Movie movie : movies) {
            if (movie.name.equals(tag)) {
                playFlash(movie);
            }
        }
    }

    private void playFlash(final Movie movie) {
        // Clears any caller-hidden or blurred snapshot state left by the previous selection before
        // the new effect is set up.
        findViewById(R.id.layout_caller).setVisibility(View.VISIBLE);
        snapshotBackground.setVisibility(View.GONE);
        blurLayout.setVisibility(View.GONE);
        // Plays a video in the VideoView and stops both custom animations so they don't keep
        // running behind it.
        if (movie.isSpecial) {//自定义闪光，播放视频
            flashLedView.setVisibility(View.INVISIBLE);
            heartLoveView.setVisibility(View.INVISIBLE);
            movieView.setVisibility(View.INVISIBLE);
            videoView.setVisibility(View.VISIBLE);
            flashLedView.stopAnim();
            heartLoveView.stopAnim();
            if (movie.isRemote) {
                // Plays the downloaded copy from its local path. If playback fails, the snapshot
                // is shown in place of the video.
                if (movie.isMovieExist()) {
                    Uri url = Uri.fromFile(new File(Movie.getLocalMoviePath(movie.fileName)));

                    videoView.setVideoURI(url);
                    videoView.start();
                    videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            showSnapshot(movie);
                            return false;
                        }
                    });
                } else {
                    // No local file yet, so the thumbnail overlay stays up while FileDownloader
                    // fetches the movie into fileName.
                    showSnapshot(movie);
                    FileDownloader.downloadFile(movie.remoteUrl, movie.fileName);
                }
            } else {
                Uri url = Uri.parse("android.resource://" + ApplicationEx.getInstance().getPackageName() + "/" + movie.rawRes);
                videoView.setVideoURI(url);
                videoView.start();
            }

            // 改变视频控件的大小，从而使得VideoView充满整个屏幕
            Display display = getWindowManager().getDefaultDisplay();
            // Sizes the video to the display's full pixel size. For example, a 1080x1920 display
            // gives 1080x1920 layout params. New params replace any layout rules from the XML.
            DisplayMetrics metric = new DisplayMetrics();
            display.getMetrics(metric);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(metric.widthPixels, metric.heightPixels);
            videoView.setLayoutParams(params);
        } else if (movie.isOffer) {//Offer动画
            flashLedView.stopAnim();
            heartLoveView.stopAnim();
            if (movie.isRemote) {
                if (movie.isMovieExist()) {
                    movieView.setMovieResource(Movie.getLocalMoviePath(movie.fileName));
                } else {
                    findViewById(R.id.layout_caller).setVisibility(View.GONE);
                    snapshotBackground.setVisibility(View.VISIBLE);
                    if (TextUtils.isEmpty(movie.remoteThumbUrl)) {
                        snapshotView.setImageResource(movie.thumbnailRes);
                    } else {
                        snapshotView.setImageResource(R.drawable.blank_download);
                        Glide.with(this)
                                .fromUri()
                                .load(Uri.parse(movie.remoteThumbUrl))
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .thumbnail(0.5f)
                                .into(snapshotView);
                    }
                    blurLayout.setVisibility(View.VISIBLE);
                    FileDownloader.downloadFile(movie.remoteUrl, movie.fileName);
                }
            } else {
                movieView.setMovieResource(movie.rawRes);
            }
            videoView.setVisibility(View.INVISIBLE);
            flashLedView.setVisibility(View.INVISIBLE);
            heartLoveView.setVisibility(View.INVISIBLE);
            // MovieView is made visible even when the file is missing, but the caller layout stays
            // hidden behind the snapshot in that case.
            movieView.setVisibility(View.VISIBLE);
        } else if (movie.isLove) {//爱心动画
            // The movie with id 5 gets the rose drawable; every other love movie gets the heart
            // drawable.
            if (movie.id == 5) {
                heartLoveView.setAnimView(R.drawable.ic_anim_rose);
            } else {
                heartLoveView.setAnimView(R.drawable.ico_anim_love);
            }
            flashLedView.stopAnim();
            heartLoveView.startAnim();
            videoView.setVisibility(View.INVISIBLE);
            movieView.setVisibility(View.INVISIBLE);
            flashLedView.setVisibility(View.INVISIBLE);
            heartLoveView.setVisibility(View.VISIBLE);
        } else {//系统闪光
            // The built-in LED patterns are chosen by the movie's id, which is passed straight
            // through as the flash type.
            flashLedView.setFlashType(movie.id);
            heartLoveView.stopAnim();
            flashLedView.startAnim();
            videoView.setVisibility(View.INVISIBLE);
            heartLoveView.setVisibility(View.INVISIBLE);
            movieView.setVisibility(View.INVISIBLE);
            flashLedView.setVisibility(View.VISIBLE);
        }
    }

    private void initViews() {
        switchView = (ImageView) findViewById(R.id.iv_switch);
        // The switch icon reflects "caller_screen_enabled", which counts as off when the key has
        // never been written.
        if (Preferences.getBoolean("caller_screen_enabled", false)) {
            switchView.setImageResource(R.drawable.ic_switch_on);
        } else {
            switchView.setImageResource(R.drawable.ic_switch_off);
        }
        scroller = (LinearLayout) findViewById(R.id.scoller);
        movieView = (MovieView) findViewById(R.id.movie_view);
        flashLedView = (FlashLedView) findViewById(R.id.flash_led_view);
        answerButton = (ImageView) findViewById(R.id.iv_call_answer);
        heartLoveView = (HeartLoveAnimLayout) findViewById(R.id.flash_heart_view);
        videoView = (VideoView) findViewById(R.id.video_view);
        snapshotView = (ImageView) findViewById(R.id.iv_snapshot);
        blurLayout = findViewById(R.id.layout_blur);
        snapshotBackground = findViewById(R.id.layout_snapshot_background);
        // Restarts the video on completion, so the preview loops for as long as it is shown.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                videoView.start();
            }
        });

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Scaling is set only once the player is prepared, because the MediaPlayer is only
                // handed over at that point.
                mp.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);
            }
        });
        inflater = getLayoutInflater();
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress);
        // Replaces the progress bar's default indeterminate drawable with a spinner drawable.
        com.github.ybq.android.spinkit.c.c_2 progressDrawable = new com.github.ybq.android.spinkit.c.c_2();
        progressBar.setIndeterminateDrawable(progressDrawable);
    }

    /**
     * Hides the caller layout and shows a thumbnail under a blur layer. With no remoteThumbUrl
     * (null or empty) it uses the bundled thumbnail. Otherwise it shows a blank placeholder while
     * Glide loads the remote image, caching it on disk and first showing a half-size thumbnail.
     */
    private void showSnapshot(Movie movie) {
        findViewById(R.id.layout_caller).setVisibility(View.GONE);
        snapshotBackground.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(movie.remoteThumbUrl)) {
            snapshotView.setImageResource(movie.thumbnailRes);
        } else {
            snapshotView.setImageResource(R.drawable.blank_download);
            Glide.with(this)
                    .fromUri()
                    .load(Uri.parse(movie.remoteThumbUrl))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .thumbnail(0.5f)
                    .into(snapshotView);
        }
        blurLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Runs again on every resume, because onPostResume ends by calling it.
     */
    private void startAnswerAnimation() {
        Animation animation = AnimationUtils.loadAnimation(ApplicationEx.getInstance(), R.anim.answer_button_anim);
        answerButton.startAnimation(animation);
    }

    /**
     * Guide dialog with two buttons. The positive button only dismisses it. The negative button
     * turns the caller screen on, updates the switch icon and posts ThemeEvent so listeners can
     * refresh.
     */
    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(ResourceUtil.getString(R.string.caller_screen));
        builder.setIcon(R.drawable.ic_launcher);
        builder.setMessage(ResourceUtil.getString(R.string.text_call_flash_exit_dialog_content));
        builder.setPositiveButton(ResourceUtil.getString(R.string.text_more_upper), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(ResourceUtil.getString(R.string.text_open_upper), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switchView.setImageResource(R.drawable.ic_switch_on);
                Preferences.setBoolean("caller_screen_enabled", true);
                EventBus.getDefault().post(new ThemeEvent());
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // The first back press while the caller screen is off shows the guide dialog and keeps the
        // activity open. "caller_open_guide" is set straight away, so every later press goes down
        // the exit path.
        if (!Preferences.getBoolean("caller_screen_enabled", false) && !Preferences.getBoolean("caller_open_guide", false)) {
            showExitDialog();
            Preferences.setBoolean("caller_open_guide", true);
        } else {
            final AdManager adManager = AdManager.instance;
            // Shows the interstitial only if one is ready and records when it was shown, which
            // onCreate uses to space out preloads. Closing it starts loading the next one.
            if (adManager.canShow("YOUR_FACEBOOK_INTERSTITIAL_PLACEMENT_ID")) {
                adManager.showAd("YOUR_FACEBOOK_INTERSTITIAL_PLACEMENT_ID", new AdShowListener() {
                    @Override
                    public void onAdShow() {
                        Preferences.setLong("last_time_show_preview_interstitial_ad", System.currentTimeMillis());
                    }

                    @Override
                    public void onAdClicked() {

                    }

                    @Override
                    public void onAdClosed() {
                        adManager.loadAd(ApplicationLike.getInstance(), "YOUR_FACEBOOK_INTERSTITIAL_PLACEMENT_ID", null);
                    }
                });
            }
            // If MainActivity is not running, it is started before this activity finishes, so
            // leaving the preview returns to the main screen.
            if (!MainActivity.isRunning) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        initViews();
        EventBus.getDefault().register(this);

        findViewById(R.id.layout_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        switchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The old value is read first. The icon switches to the new state right away,
                // while the preference is written only after the interstitial attempt.
                boolean isEnabled = Preferences.getBoolean("caller_screen_enabled", false);
                if (isEnabled) {
                    switchView.setImageResource(R.drawable.ic_switch_off);
                } else {
                    switchView.setImageResource(R.drawable.ic_switch_on);

                }
                final AdManager adManager = AdManager.instance;
                if (adManager.canShow("YOUR_FACEBOOK_INTERSTITIAL_PLACEMENT_ID")) {
                    adManager.showAd("YOUR_FACEBOOK_INTERSTITIAL_PLACEMENT_ID", new AdShowListener() {
                        @Override
                        public void onAdShow() {
                            Preferences.setLong("last_time_show_preview_interstitial_ad", System.currentTimeMillis());
                        }

                        @Override
                        public void onAdClicked() {
                        }

                        @Override
                        public void onAdClosed() {
                        }
                    });
                }
                Preferences.setBoolean("caller_screen_enabled", !isEnabled);
                EventBus.getDefault().post(new ThemeEvent());
                EventLogger.logEventForce("来电秀-切换开关");
            }
        });

        loadAds();
        // A second banner load after 8.5 s, skipped if the activity is already finishing.
        ThreadUtils.scheduleTaskOnUiThread(8500, new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    loadAds();
                }
            }
        });

        EventLogger.logParamsEventForce("广告", "PreviewActivity");
        Preferences.setBoolean("visit_caller_screen", true);
        // For users who came in from Facebook and are new, this return skips the interstitial
        // preload below.
        if (Preferences.isFacebookReceiver() && CountryUtil.isNewUser()) {
            return;
        }
        // Preloads an interstitial only if the server flag is on (default true) and more than
        // intervalDays (default 1) have passed since one was last shown. Example: shown 30 h ago
        // with an interval of 1 day gives 30 h > 24 h, so it loads unless one is already ready.
        // The multiplication is done in long, because DAY_IN_MILLIS is a long.
        if (ServerConfig.getServerConfig("preview_interstitial_status", true)) {
            long lastTime = Preferences.getLong("last_time_show_preview_interstitial_ad", 0);
            int intervalDays = ServerConfig.getServerConfig("preview_interstitial_interval_day", 1);
            if (System.currentTimeMillis() - lastTime > intervalDays * DateUtils.DAY_IN_MILLIS) {
                final AdManager adManager = AdManager.instance;
                if (!adManager.canShow("YOUR_FACEBOOK_INTERSTITIAL_PLACEMENT_ID")) {
                    adManager.loadAd(ApplicationLike.getInstance(), "YOUR_FACEBOOK_INTERSTITIAL_PLACEMENT_ID", null);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Once a file arrives, the overlays are cleared and onPostResume rebuilds the strip. That
     * reselects the saved movie, and playFlash can now find the file on disk.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(FileDownloadedEvent event) {
        findViewById(R.id.layout_caller).setVisibility(View.GONE);
        snapshotBackground.setVisibility(View.GONE);
        blurLayout.setVisibility(View.GONE);
        onPostResume();
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(FileDownloadFailedEvent event) {
        // Only resets the saved choice to the default; the screen picks it up at the next rebuild.
        Preferences.setString("selected_flash", "shining");
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        movies = Movie.getMovies();
        String selectedFlash = Preferences.getString("selected_flash", "shining");
        // the list is rebuilt on every resume
        scroller.removeAllViews();
        for (final Movie movie : movies) {
            LinearLayout item = (LinearLayout) inflater.inflate(R.layout.layout_preview_item, null);
            ImageView itemIcon = (ImageView) item.findViewById(R.id.iv_title);
            itemIcon.setImageResource(movie.iconRes);
            TextView itemText = (TextView) item.findViewById(R.id.tv_name);
            itemText.setText(movie.name);
            // Each item is 80 dp wide and 64 dp high.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ScreenUtils.dp2Px(80), ScreenUtils.dp2Px(64));
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectFlash(v);
                    // Saves the choice after it has played, and the next resume restores it from
                    // here.
                    Preferences.setString("selected_flash", (String) v.getTag());
                }
            });
            item.setTag(movie.name);
            scroller.addView(item, layoutParams);
            // An empty saved name selects every item in turn. Each call resets the items added so
            // far, so the last item ends up highlighted and played.
            if (TextUtils.isEmpty(selectedFlash)) {
                selectFlash(item);
            } else {
                // Otherwise only the item whose name matches is selected. If none match, nothing
                // plays and the previous view state stays.
                if (movie.name.equals(selectedFlash)) {
                    selectFlash(item);
                }
            }
        }
        startAnswerAnimation();
    }
}
