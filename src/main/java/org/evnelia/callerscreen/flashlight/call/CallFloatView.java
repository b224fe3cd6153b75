/*
 * A single view built once from layout_call_float on the application context; CallController
 * attaches it to the window manager and removes it again. show fills in the caller and starts
 * exactly one of four theme views, chosen from the selected_flash preference, and hide stops them
 * all. The photo and name come from a contacts PhoneLookup query on the number, and the number is
 * formatted for the device's country. Both buttons only hide the overlay through CallController,
 * leaving the call itself untouched.
 */
package org.evnelia.callerscreen.flashlight.call;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import brightest.flashlight.ringtone.theme.alert.R;

import com.garletia.lockscreen.prefs.Preferences;
import com.garletia.zzzz.ApplicationLike;

import java.io.File;
import java.util.Locale;

import org.evnelia.callerscreen.flashlight.camera.Movie;
import org.evnelia.callerscreen.flashlight.view.HeartLoveAnimLayout;
import org.evnelia.callerscreen.flashlight.view.MovieView;
import org.evnelia.callerscreen.flashlight.view.flashled.FlashLedView;

/** The ringing-call overlay: the selected flash theme with the caller's photo, name and number on top. */
public class CallFloatView extends FrameLayout {

    /**
     * Created lazily by getInstance and never cleared here, so the same view and its state serve
     * every call.
     */
    private static CallFloatView instance;

    private final VideoView videoView;
    private final MovieView movieView;
    private final FlashLedView flashLedView;
    private final HeartLoveAnimLayout heartLoveView;
    private final ImageView photoView;
    private final TextView nameView;
    private final TextView numberView;
    private final View answerButton;

    private CallFloatView(Context context) {
        super(context);
        // The layout is inflated into this FrameLayout itself, so its views become direct
        // children.
        LayoutInflater.from(context).inflate(R.layout.layout_call_float, this);
        videoView = (VideoView) findViewById(R.id.video_view);
        movieView = (MovieView) findViewById(R.id.movie_view);
        flashLedView = (FlashLedView) findViewById(R.id.flash_led_view);
        heartLoveView = (HeartLoveAnimLayout) findViewById(R.id.flash_heart_view);
        photoView = (ImageView) findViewById(R.id.phoneHeadIv);
        nameView = (TextView) findViewById(R.id.phoneNameTv);
        numberView = (TextView) findViewById(R.id.phoneNumberTv);
        answerButton = findViewById(R.id.iv_call_answer);

        // both buttons step aside so that the system's call screen can be used
        OnClickListener hide = new OnClickListener() {
            @Override
            public void onClick(View v) {
                CallController.getInstance().hideFloatView();
            }
        };
        answerButton.setOnClickListener(hide);
        findViewById(R.id.iv_call_decline).setOnClickListener(hide);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Looping keeps the clip running for as long as the phone rings, however short the
                // clip is.
                mp.setLooping(true);
                // muted, so that the ringtone is heard
                mp.setVolume(0f, 0f);
            }
        });
    }

    public static CallFloatView getInstance() {
        if (instance == null) {
            // Uses the application context, since the view lives in a window of its own and not
            // inside an activity.
            instance = new CallFloatView(ApplicationLike.getInstance());
        }
        return instance;
    }

    public boolean isShowing() {
        // Attached means added to a window, since addView gives the view a parent and removal
        // takes it away.
        return getParent() != null;
    }

    /** Binds the caller and starts the selected theme. */
    public void show(String number) {
        bindCaller(number);
        playTheme();
        // The answer-button animation starts only on a full show, not on a rebind; hide clears it.
        answerButton.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.answer_button_anim));
    }

    public void bindCaller(String number) {
        // The default photo is set first, so the previous caller's photo never stays when this
        // number has none.
        photoView.setImageResource(R.drawable.ic_call_photo_default);
        Uri photoUri = getPhotoUri(number);
        if (photoUri != null) {
            photoView.setImageURI(photoUri);
        }
        nameView.setText(getDisplayCallName(number));
        numberView.setText(getDisplayCallNumber(number));
    }

    public void hide() {
        answerButton.clearAnimation();
        flashLedView.stopAnim();
        heartLoveView.stopAnim();
        videoView.stopPlayback();
    }

    /** Plays the theme stored in selected_flash as PreviewActivity does; a remote one not yet downloaded plays "shining". */
    private void playTheme() {
        // "shining" applies when no theme was ever selected.
        String selected = Preferences.getString("selected_flash", "shining");
        Movie movie = null;
        Movie shining = null;
        // One pass finds both the selected movie and the "shining" fallback; if a name repeats,
        // the last match wins.
        for (Movie m : Movie.getMovies()) {
            if (m.name.equals(selected)) {
                movie = m;
            }
            if (m.name.equals("shining")) {
                shining = m;
            }
        }
        // A name no longer in the list, or a remote theme whose file is not on disk, falls back to
        // shining.
        if (movie == null || (movie.isRemote && !movie.isMovieExist())) {
            movie = shining;
        }
        View shown;
        // The kinds are checked in this order: special plays a video, offer a MovieView, love a
        // heart or rose animation, and anything else a FlashLedView pattern; a movie with several
        // flags takes the first that matches.
        if (movie.isSpecial) {
            // Remote themes play from the downloaded file, and bundled ones from their raw
            // resource through an android.resource URI made of the package name and the resource
            // id.
            Uri uri = movie.isRemote ? Uri.fromFile(new File(Movie.getLocalMoviePath(movie.fileName)))
                    : Uri.parse("android.resource://" + getContext().getPackageName() + "/" + movie.rawRes);
            videoView.setVideoURI(uri);
            videoView.start();
            shown = videoView;
        } else if (movie.isOffer) {
            if (movie.isRemote) {
                movieView.setMovieResource(Movie.getLocalMoviePath(movie.fileName));
            } else {
                movieView.setMovieResource(movie.rawRes);
            }
            shown = movieView;
        } else if (movie.isLove) {
            // Id 5 gets the rose drawable; every other love theme gets the heart one.
            heartLoveView.setAnimView(movie.id == 5 ? R.drawable.ic_anim_rose : R.drawable.ico_anim_love);
            heartLoveView.startAnim();
            shown = heartLoveView;
        } else {
            // The movie id selects the LED pattern.
            flashLedView.setFlashType(movie.id);
            flashLedView.startAnim();
            shown = flashLedView;
        }
        // The other three views are only hidden, not stopped; a view started by an earlier show is
        // stopped by hide.
        for (View v : new View[]{videoView, movieView, flashLedView, heartLoveView}) {
            v.setVisibility(v == shown ? VISIBLE : INVISIBLE);
        }
    }

    /** The contact's photo, or null when there is no contact, no photo or no permission to read contacts. */
    public Uri getPhotoUri(String number) {
        String photo = queryContact(number, ContactsContract.PhoneLookup.PHOTO_URI);
        return photo == null ? null : Uri.parse(photo);
    }

    public String getDisplayCallName(String number) {
        String name = queryContact(number, ContactsContract.PhoneLookup.DISPLAY_NAME);
        // A missing or empty name (no match, no permission or an empty number) shows the
        // unknown_caller string instead.
        return TextUtils.isEmpty(name) ? getContext().getString(R.string.unknown_caller) : name;
    }

    public String getDisplayCallNumber(String number) {
        if (TextUtils.isEmpty(number)) {
            return "";
        }
        // From Lollipop the number is formatted for the default locale's country, so with a US
        // locale 6505551234 becomes "(650) 555-1234"; older versions use the one-argument form.
        String formatted = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                ? PhoneNumberUtils.formatNumber(number, Locale.getDefault().getCountry())
                : PhoneNumberUtils.formatNumber(number);
        // formatNumber can return null when it cannot format the number, so the raw number is
        // shown instead.
        return formatted == null ? number : formatted;
    }

    private String queryContact(String number, String column) {
        if (TextUtils.isEmpty(number)) {
            return null;
        }
        // The filter URI takes the number as its last path segment, so the number is encoded
        // first.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        // try-with-resources closes the cursor on every path, including the early return.
        try (Cursor cursor = getContext().getContentResolver().query(uri, new String[]{column}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // Only the first matching contact is used.
                return cursor.getString(0);
            }
        } catch (Exception e) {
            // no READ_CONTACTS permission
            e.printStackTrace();
        }
        return null;
    }
}
