package org.evnelia.callerscreen.flashlight;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * The tests' Application (robolectric.properties): Robolectric builds a new Application for every test but
 * keeps the classes' statics, so before the real start this drops the singletons that the last test's app
 * built (each held that app's context, receivers and bus), as a new process would.
 */
public class TestApplicationEx extends ApplicationEx {

    private static final String[] PACKAGES = {"com/garletia", "com/quick", "org/evnelia", "event"};
    private static List<Class<?>> appClasses;

    @Override
    public void onCreate() {
        try {
            for (Class<?> cls : appClasses()) {
                for (Field f : cls.getDeclaredFields()) {
                    int m = f.getModifiers();
                    if (Modifier.isStatic(m) && !Modifier.isFinal(m) && f.getType() == cls) {
                        f.setAccessible(true);
                        // a public one is made when the class loads, the others on first use
                        f.set(null, Modifier.isPublic(m) ? newInstance(cls) : null);
                    }
                }
            }
            Field apps = Class.forName("com.garletia.lockscreen.prefs.InstalledApps").getDeclaredField("apps");
            apps.setAccessible(true);
            apps.set(null, null);
            // the config a server gave the last app
            Field values = com.garletia.app.ads.ServerConfig.Controller.class.getDeclaredField("values");
            values.setAccessible(true);
            values.set(com.garletia.app.ads.ServerConfig.getController(), new org.json.JSONObject());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

    private static Object newInstance(Class<?> cls) throws Exception {
        java.lang.reflect.Constructor<?> c = cls.getDeclaredConstructor();
        c.setAccessible(true);
        return c.newInstance();
    }

    private static List<Class<?>> appClasses() throws Exception {
        if (appClasses == null) {
            appClasses = new ArrayList<>();
            String self = "org/evnelia/callerscreen/flashlight/ApplicationEx.class";
            String path = new File(TestApplicationEx.class.getClassLoader().getResource(self).toURI()).getPath();
            File root = new File(path.substring(0, path.length() - self.length()));
            for (String pkg : PACKAGES) {
                collect(root, new File(root, pkg));
            }
        }
        return appClasses;
    }

    private static void collect(File root, File dir) throws Exception {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                collect(root, f);
            } else if (f.getName().endsWith(".class")) {
                String name = root.toURI().relativize(f.toURI()).getPath().replace('/', '.');
                appClasses.add(Class.forName(name.substring(0, name.length() - 6), false,
                        TestApplicationEx.class.getClassLoader()));
            }
        }
    }
}
