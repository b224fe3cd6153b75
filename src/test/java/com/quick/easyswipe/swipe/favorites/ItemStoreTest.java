/*
 * Round-trips favourite apps and tools through AppItemStore and ToolItemStore on the test
 * application and checks item deletion. Apps saved while not installed are left out on read.
 * Reading restores labels, icons, status and the launch intent.
 */
package com.quick.easyswipe.swipe.favorites;

import static com.quick.easyswipe.SwipeTestSupport.install;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.quick.easyswipe.SwipeTestSupport;
import com.quick.easyswipe.swipe.AppItem;
import com.quick.easyswipe.swipe.ToolItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ItemStoreTest {

    /**
     * Builds an app item whose intent targets pkg.Main, the same component install registers, so
     * the store can resolve it.
     */
    private static AppItem app(String pkg, String label) {
        AppItem item = new AppItem();
        item.label = label;
        item.intent = new Intent(Intent.ACTION_MAIN).setComponent(new ComponentName(pkg, pkg + ".Main"));
        return item;
    }

    /**
     * Builds a tool item with only its label and action set.
     */
    private static ToolItem tool(String action, String label) {
        ToolItem item = new ToolItem();
        item.label = label;
        item.action = action;
        return item;
    }

    @Test
    public void favoritesAreSavedReadBackAndDeletedLeavingOutUninstalledApps() throws Exception {
        Application ctx = SwipeTestSupport.setUp();
        install(ctx, "com.example.mail", "Mail");
        install(ctx, "com.example.maps", "Maps");
        // Three favourites are saved; the middle one is for a package that was never installed.
        AppItemStore.setItemAppSPData(new ArrayList<>(Arrays.asList(app("com.example.mail", "Mail"),
                app("com.example.gone", "Gone"), app("com.example.maps", "Maps"))), ctx);
        ArrayList<AppItem> read = AppItemStore.getItemAppSPData(ctx);
        // The saved order is kept and the uninstalled entry is dropped.
        assertEquals(Arrays.asList("Mail", "Maps"), labels(read));
        assertNotNull(read.get(0).icon);
        // Read-back app items carry status 1; tools carry 2.
        assertEquals(1, read.get(0).status);

        // delete returns 1 when the item was removed from storage and -1 for an item already gone.
        assertEquals(1, read.get(0).delete(ctx));
        assertEquals(Arrays.asList("Maps"), labels(AppItemStore.getItemAppSPData(ctx)));
        assertEquals(-1, read.get(0).delete(ctx));
    }

    @Test
    public void favoriteLabelsMayHoldExclamationMarks() throws Exception {
        Application ctx = SwipeTestSupport.setUp();
        // Labels containing '!' must come back whole, each paired with its own package.
        install(ctx, "com.example.news", "News!");
        install(ctx, "com.example.chat", "Hi! Chat");
        AppItemStore.setItemAppSPData(new ArrayList<>(Arrays.asList(app("com.example.news", "News!"),
                app("com.example.chat", "Hi! Chat"))), ctx);
        ArrayList<AppItem> read = AppItemStore.getItemAppSPData(ctx);
        assertEquals(Arrays.asList("News!", "Hi! Chat"), labels(read));
        assertEquals("com.example.chat", read.get(1).getPackageName());
    }

    @Test
    public void toolsAreSavedReadBackAndDeleted() throws Exception {
        Application ctx = SwipeTestSupport.setUp();
        // Tools need no installed package and are read back with their label and action.
        ToolItemStore.setItemToolsSPData(new ArrayList<>(Arrays.asList(tool("flashlight", "Flashlight"),
                tool("ringer", "Ringer"))), ctx);
        ArrayList<ToolItem> read = ToolItemStore.getItemToolsSPData(ctx);
        assertEquals(Arrays.asList("Flashlight", "Ringer"), labels(read));
        assertEquals("ringer", read.get(1).action);
        assertEquals(2, read.get(1).status);

        assertEquals(1, read.get(0).delete(ctx));
        assertEquals(Arrays.asList("Ringer"), labels(ToolItemStore.getItemToolsSPData(ctx)));
    }

    /**
     * Works for both item types through their common IntentHelper base and its label field.
     */
    private static List<String> labels(List<? extends com.quick.easyswipe.swipe.common.IntentHelper> items) {
        List<String> labels = new ArrayList<>();
        for (com.quick.easyswipe.swipe.common.IntentHelper item : items) {
            labels.add(item.label.toString());
        }
        return labels;
    }
}
