/*
 * Checks the table of FlashOnAlertAppItem rows. Saving the same package twice leaves one row, so
 * package names are unique and a later save replaces the earlier one. Values passed to where are
 * bound as parameters. A package name containing a quote is found, and a delete whose value reads
 * like an SQL condition removes nothing, as the final count of 1 shows.
 */
package org.evnelia.callerscreen.flashlight.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.activeandroid.Cache;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The ActiveAndroid replacement as the app uses it: rows of FlashOnAlertAppItem. */
@RunWith(RobolectricTestRunner.class)
public class FlashOnAlertAppItemTest {

    private static void save(String packageName) {
        FlashOnAlertAppItem item = new FlashOnAlertAppItem();
        item.packageName = packageName;
        item.save();
    }

    private static List<FlashOnAlertAppItem> where(String packageName) {
        return new Select().from(FlashOnAlertAppItem.class).where("packageName=?", packageName).execute();
    }

    @Test
    public void uniquePackagesReplaceAndWhereBindsItsValues() {
        // The store must use the test's Application as its context.
        assertSame(RuntimeEnvironment.getApplication(), Cache.getContext());
        save("com.whatsapp");
        save("com.whatsapp");
        save("it's.quoted");
        // Three saves with two distinct packages leave two rows.
        assertEquals(2, new Select().from(FlashOnAlertAppItem.class).execute().size());
        assertEquals("it's.quoted", where("it's.quoted").get(0).packageName);

        new Delete().from(FlashOnAlertAppItem.class).where("packageName=?", "' OR 1=1 --").execute();
        // Only this delete removes a row, leaving the quoted package as the single remaining row.
        new Delete().from(FlashOnAlertAppItem.class).where("packageName=?", "com.whatsapp").execute();
        assertEquals(0, where("com.whatsapp").size());
        assertEquals(1, new Select().from(FlashOnAlertAppItem.class).execute().size());
    }
}
