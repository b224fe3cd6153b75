/*
 * Shows a five-star rating dialog whose widgets and state live in static fields, so show must run
 * before any handler reaches setScore or submit. Tapping star n lights stars 1 to n, enables OK
 * and records whether all five were chosen. OK then opens the app's Play Store page for five
 * stars, or shows the rate_toast message for fewer, and dismisses either way. The store is tried
 * through the Play Store app's activity first, then through any handler of the web link.
 */
package org.evnelia.callerscreen.flashlight.ui;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import brightest.flashlight.ringtone.theme.alert.R;

public class RateDialog {
    /**
     * Shared by all handlers. Each show call replaces every one of these fields, so only the most
     * recent dialog's views are live.
     */
    private static AlertDialog dialog;
    /**
     * Set only by setScore; submit uses it to choose between opening the store and showing the
     * toast.
     */
    private static boolean fiveStars;
    private static Button cancelButton;
    private static Button okButton;
    private static LinearLayout scoreContainer;
    private static ImageView score1Image;
    private static ImageView score2Image;
    private static ImageView score3Image;
    private static ImageView score4Image;
    private static ImageView score5Image;
    private static TextView titleView;

    /**
     * Returns null for a null package; otherwise it builds the Play Store details web address with
     * the package as its id parameter.
     */
    private static Uri buildPlayUri(String packageName) {
        if (packageName == null) {
            return null;
        }
        return Uri.parse("https://play.google.com/store/apps/details?id=" + packageName);
    }

    /**
     * Starts the Play Store app's activity by explicit class first. If that throws, for instance
     * when that app is absent, it retries with the plain link so another app can open it. A second
     * failure is dropped silently.
     */
    private static void openStore(Context context, String packageName) {
        try {
            Intent intent = new Intent("android.intent.action.VIEW", buildPlayUri(packageName));
            intent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
            // The new-task flag is needed because the context may be an Application rather than an
            // Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return;
        } catch (Exception e) {
            // Fall back to any app that can open the store link
            try {
                Intent intent = new Intent("android.intent.action.VIEW", buildPlayUri(packageName));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return;
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Checks stars 1 to n and unchecks the rest. For example, 3 checks stars 1 to 3, unchecks 4
     * and 5, and sets fiveStars false. Every case enables OK with the green background; values
     * outside 1 to 5 change nothing.
     */
    private static void setScore(int score, Context context) {
        switch (score) {
            case 1:
                okButton.setEnabled(true);
                fiveStars = false;
                score1Image.setBackgroundResource(R.drawable.score_checked);
                score2Image.setBackgroundResource(R.drawable.score_unchecked);
                score3Image.setBackgroundResource(R.drawable.score_unchecked);
                score4Image.setBackgroundResource(R.drawable.score_unchecked);
                score5Image.setBackgroundResource(R.drawable.score_unchecked);
                okButton.setBackground(context.getResources().getDrawable(R.drawable.score_green_but));
                break;
            case 2:
                okButton.setEnabled(true);
                okButton.setBackground(context.getResources().getDrawable(R.drawable.score_green_but));
                fiveStars = false;
                score1Image.setBackgroundResource(R.drawable.score_checked);
                score2Image.setBackgroundResource(R.drawable.score_checked);
                score3Image.setBackgroundResource(R.drawable.score_unchecked);
                score4Image.setBackgroundResource(R.drawable.score_unchecked);
                score5Image.setBackgroundResource(R.drawable.score_unchecked);
                break;
            case 3:
                okButton.setEnabled(true);
                okButton.setBackground(context.getResources().getDrawable(R.drawable.score_green_but));
                fiveStars = false;
                score1Image.setBackgroundResource(R.drawable.score_checked);
                score2Image.setBackgroundResource(R.drawable.score_checked);
                score3Image.setBackgroundResource(R.drawable.score_checked);
                score4Image.setBackgroundResource(R.drawable.score_unchecked);
                score5Image.setBackgroundResource(R.drawable.score_unchecked);
                break;
            case 4:
                okButton.setBackground(context.getResources().getDrawable(R.drawable.score_green_but));
                score1Image.setBackgroundResource(R.drawable.score_checked);
                score2Image.setBackgroundResource(R.drawable.score_checked);
                score3Image.setBackgroundResource(R.drawable.score_checked);
                score4Image.setBackgroundResource(R.drawable.score_checked);
                score5Image.setBackgroundResource(R.drawable.score_unchecked);
                okButton.setEnabled(true);
                fiveStars = false;
                break;
            case 5:
                score1Image.setBackgroundResource(R.drawable.score_checked);
                score2Image.setBackgroundResource(R.drawable.score_checked);
                score3Image.setBackgroundResource(R.drawable.score_checked);
                score4Image.setBackgroundResource(R.drawable.score_checked);
                score5Image.setBackgroundResource(R.drawable.score_checked);
                okButton.setEnabled(true);
                // Only this case sets the flag, so stepping back from 5 to 4 clears it again.
                fiveStars = true;
                okButton.setBackground(context.getResources().getDrawable(R.drawable.score_green_but));
                break;
        }
    }

    /**
     * Reached only after a star is chosen, since OK stays disabled until setScore runs. Both paths
     * dismiss the dialog.
     */
    private static void submit(Context context) {
        if (fiveStars) {
            openStore(context, context.getPackageName());
            dialog.dismiss();
            return;

        } else {
            Toast.makeText(context, context.getResources().getString(R.string.rate_toast), Toast.LENGTH_SHORT).show();
            dialog.dismiss();
        }

    }

    /**
     * Builds and shows the dialog, then fills the static view fields. Those fields must be set
     * before any click can reach setScore or submit.
     */
    public static void show(final Context context) {
        dialog = new AlertDialog.Builder(context).create();
        if (Application.class.isAssignableFrom(context.getClass())) {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_PHONE);
        }
        // show() comes before setContentView on the window, because the AlertDialog builds its own
        // content when first shown and would replace a layout set earlier.
        dialog.show();
        // Back presses and outside taps do not close the dialog; only OK or cancel does.
        dialog.setCancelable(false);
        dialog.getWindow().setContentView(R.layout.score_dialog);
        titleView = (TextView) dialog.findViewById(R.id.score1_love_tv);
        // Title is the love prompt string, a space, the app name and a question mark.
        titleView.setText(context.getResources().getString(R.string.gp_gate_title_love) + " " + context.getResources().getString(R.string.app_name) + "?");
        cancelButton = (Button) dialog.findViewById(R.id.score1_cancle);
        okButton = (Button) dialog.findViewById(R.id.score1_ok);
        score1Image = (ImageView) dialog.findViewById(R.id.score1_score_1);
        score2Image = (ImageView) dialog.findViewById(R.id.score1_score_2);
        score3Image = (ImageView) dialog.findViewById(R.id.score1_score_3);
        score4Image = (ImageView) dialog.findViewById(R.id.score1_score_4);
        score5Image = (ImageView) dialog.findViewById(R.id.score1_score_5);
        // OK starts disabled and gray, so nothing can be submitted before a star is tapped.
        okButton.setEnabled(false);
        okButton.setBackground(context.getResources().getDrawable(R.drawable.score_gray_but));
        scoreContainer = (LinearLayout) dialog.findViewById(R.id.score1_score);
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                submit(context);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        score1Image.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                setScore(1, context);
            }
        });
        score2Image.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                setScore(2, context);
            }
        });
        score3Image.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                setScore(3, context);
            }
        });
        score4Image.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                setScore(4, context);
            }
        });
        score5Image.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                setScore(5, context);
            }
        });
    }
}
