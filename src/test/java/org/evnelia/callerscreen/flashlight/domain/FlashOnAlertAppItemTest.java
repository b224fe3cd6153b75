package org.evnelia.callerscreen.flashlight.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.activeandroid.Cache;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The ActiveAndroid replacement as the app uses it: rows of FlashOnAlertAppItem. */
@RunWith(RobolectricTestRunner.class)
public class FlashOnAlertAppItemTest {

    private static List<String> stored() {
        List<String> packages = new ArrayList<>();
        for (FlashOnAlertAppItem item : new Select().from(FlashOnAlertAppItem.class).<FlashOnAlertAppItem>execute()) {
            packages.add(item.packageName);
        }
        return packages;
    }

    private static void save(String packageName) {
        FlashOnAlertAppItem item = new FlashOnAlertAppItem();
        item.packageName = packageName;
        assertTrue(item.save() > 0);
    }

    @Test
    public void appStartKeepsTheContextAndTheUniqueColumnReplaces() {
        assertSame(RuntimeEnvironment.getApplication(), Cache.getContext());

        save("com.whatsapp");
        save("com.whatsapp");
        save("it's.quoted");
        assertEquals(2, stored().size());
        List<FlashOnAlertAppItem> found = new Select().from(FlashOnAlertAppItem.class).where("packageName=?", "it's.quoted").execute();
        assertEquals(1, found.size());
        assertEquals("it's.quoted", found.get(0).packageName);
    }

    @Test
    public void deleteWhereRemovesOnlyTheMatchingRows() {
        save("com.whatsapp");
        save("com.viber.voip");
        new Delete().from(FlashOnAlertAppItem.class).where("packageName=?", "com.whatsapp").execute();
        assertEquals(1, stored().size());
        assertEquals("com.viber.voip", stored().get(0));
        new Delete().from(FlashOnAlertAppItem.class).where("packageName=?", "' OR 1=1 --").execute();
        assertEquals(1, stored().size());
    }
}
