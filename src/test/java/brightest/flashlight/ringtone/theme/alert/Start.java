package brightest.flashlight.ringtone.theme.alert;

import java.io.PrintStream;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * "Run the app": boots it under Robolectric, opens the launcher activity (or the activity named by the
 * first argument), follows the screens it opens, prints the texts of the last one and saves a PNG of it.
 */
public final class Start {
    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        if (args.length > 0) {
            System.setProperty("start.activity", args[0]);
        }
        // Robolectric prints "[Robolectric] WARN: Android SDK 36 requires Java 21 ..." to stderr;
        // keep that test-runner talk away from the user.
        PrintStream err = System.err;
        System.setErr(new PrintStream(err, true) {
            @Override
            public PrintStream format(String format, Object... a) {
                return format.startsWith("[Robolectric]") ? this : super.format(format, a);
            }
        });
        Result r = new JUnitCore().run(ScreenRun.class);
        for (Failure f : r.getFailures()) {
            err.println(f.getTrace());
        }
        // Robolectric leaves a non-daemon "SDK 35 Main Thread" behind; end the JVM with the run's status.
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
