/*
 * Runs the app under Robolectric, starting the launcher activity or the class named by the
 * start.activity property. It then follows whatever activity each screen starts, for at most five
 * screens. After each launch it advances the main looper 100 ms at a time, up to WAIT_SECONDS, and
 * takes the next started activity as the next screen. The last screen shown has its visible texts
 * printed and its decor view drawn into a PNG at the path in the screenshot property. The network
 * is set offline and the choreographer paused, so the splash and looping animations can make
 * progress.
 */
package brightest.flashlight.ringtone.theme.alert;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

/** Not a test of its own (its name does not match surefire's patterns): driven by {@link Start}. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", application = org.evnelia.callerscreen.flashlight.ApplicationEx.class)
public class ScreenRun {

    /** How long the user waits on each screen before the run looks at what it opened. */
    private static final int WAIT_SECONDS = 10;

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // this machine reaches no ad network: the device is offline, so the splash moves on when its ads fail
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // screens that animate forever (the caller screen's answer button) draw frames only as the clock moves
        ShadowChoreographer.setPaused(true);
        String name = System.getProperty("start.activity", "");
        Intent intent = name.isEmpty()
                ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setClassName(app, name);
        Activity shown = null;
        // The loop ends after five screens, when a screen starts nothing within the wait, or when
        // a class cannot be loaded.
        for (int screens = 0; intent != null && screens < 5; screens++) {
            Class<? extends Activity> cls;
            try {
                // A class missing from the classpath stops following, and the screen shown before
                // it is the one reported.
                cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                System.out.println("(" + intent.getComponent().getClassName() + " is not part of this build)");
                break;
            }
            // setup() drives the activity through create, start, resume and becoming visible, so
            // its views are laid out before the waiting begins.
            shown = Robolectric.buildActivity(cls, intent).setup().get();
            intent = null;
            // WAIT_SECONDS × 10 ticks of 100 ms each is 100 ticks, or 10 s. intent was just
            // cleared, so the loop ends as soon as the screen starts another activity.
            for (int tick = 0; tick < WAIT_SECONDS * 10 && intent == null; tick++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                intent = shadowOf(app).getNextStartedActivity();
            }
        }
        View decor = shown.getWindow().getDecorView();
        System.out.println("== " + shown.getClass().getSimpleName() + " ==");
        printTexts(decor);

        // The bitmap takes the decor view's laid-out size, which the screen qualifiers in @Config
        // set.
        Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        File out = new File(System.getProperty("screenshot", "target/screenshot.png")).getAbsoluteFile();
        // Creates missing parent folders, so a fresh output directory works.
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("screenshot " + bmp.getWidth() + "x" + bmp.getHeight() + ": " + out);
    }

    private static void printTexts(View v) {
        // isShown is true only when the view and all its ancestors are visible, so hidden texts
        // are skipped while the whole tree is still walked.
        if (v instanceof TextView && v.isShown()) {
            System.out.println(((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                printTexts(g.getChildAt(i));
            }
        }
    }
}
