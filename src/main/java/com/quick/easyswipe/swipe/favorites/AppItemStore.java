/*
 * Keeps the user's favorite apps as one preference string under "swipe_select_favorites_item",
 * where each entry is a label, a '!', an intent URI and then "!!". setDefaultItemAppData seeds
 * that string from an XML resource, optionally putting this app first. getItemAppSPData parses the
 * string back into AppItem objects with icons, keeping only entries whose package passes
 * AppChecker.isAppInstalled. setItemAppSPData rewrites the string from a list, and
 * deleteItemAppSPData4Intent reads the list, removes one entry and writes it back through those
 * two methods. Every write replaces the whole string, never appends to it.
 */
package com.quick.easyswipe.swipe.favorites;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Xml;

import com.quick.easyswipe.R;
import com.quick.easyswipe.swipe.AppItem;
import com.quick.easyswipe.swipe.SwipeConfig;
import com.quick.easyswipe.swipe.common.IntentHelper;
import com.quick.easyswipe.swipe.common.CommonUtils.AppChecker;
import com.quick.easyswipe.swipe.common.CommonUtils.PackageHelper;
import com.quick.easyswipe.swipe.common.CommonUtils.PreferenceStore;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AppItemStore {
    public static void deleteItemAppSPData() {
    }

    /**
     * Returns 1 when an entry whose intent URI equals uri was removed and the list saved again,
     * and -1 when none matched, which includes the case where nothing is stored. Only the first
     * match is removed. Because the list comes from getItemAppSPData, entries that fail the
     * install check are already gone, so they are also absent from the rewritten string.
     */
    public static int deleteItemAppSPData4Intent(Context ctx, String uri) {
        int state = -1;
        ArrayList<AppItem> appData = getItemAppSPData(ctx);
        int position = -1;
        if (appData.size() > 0) {
            int i = 0;
            while (true) {
                if (i >= appData.size()) {
                    break;
                }
                AppItem item = appData.get(i);
                // toUri(0) is the same form setItemAppSPData stores, so a uri taken from a stored
                // entry compares equal here.
                if (item.intent.toUri(0).equals(uri)) {
                    position = i;
                    break;
                }
                i++;
            }
        }
        if (position != -1) {
            appData.remove(position);
            setItemAppSPData(appData, ctx);
            return 1;
        }
        return state;
    }

    public static ArrayList<AppItem> getItemAppSPData(Context ctx) {
        String app_name;
        String saved = PreferenceStore.getInstance(ctx).getString("swipe_select_favorites_item");
        ArrayList<AppItem> items = new ArrayList<AppItem>();
        // An absent or empty preference yields an empty list, not null, so callers can iterate
        // without a check.
        if (saved == null || saved.equals("")) {
            return items;
        }
        // entries are "label!intent!!"; a label may hold '!', a launcher intent's URI ends in ";end"
        String[] app_array = saved.split("(?<=;end)!!");
        for (int i = 0; i < app_array.length; i++) {
            // The label is everything before the last '!', so "Hi!Go!#Intent;...;end" gives the
            // label "Hi!Go" and the intent "#Intent;...;end".
            int cut = app_array[i].lastIndexOf('!');
            app_name = app_array[i].substring(0, cut);
            String app_intent = app_array[i].substring(cut + 1);
            AppItem item = new AppItem();
            Intent intent = null;
            try {
                intent = Intent.parseUri(app_intent, 0);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            item.label = app_name;
            item.intent = intent;
            // Status 1 marks app entries; ToolItemStore gives tool entries status 2.
            item.status = 1;
            String app_package = IntentHelper.getPackageName(intent);

            // Entries that fail the install check are skipped, so the returned list can be shorter
            // than the stored string.
            if (AppChecker.isAppInstalled(ctx, app_package)) {
                PackageManager pm = ctx.getPackageManager();
                ApplicationInfo info = null;
                try {
                    info = pm.getApplicationInfo(app_package, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                Drawable drawable = info.loadIcon(pm);
                Bitmap bitmap = null;
                // A BitmapDrawable's own bitmap is reused. Any other drawable is drawn onto a new
                // ARGB_8888 bitmap at its intrinsic width and height, with its bounds set to fill
                // the canvas.
                if (drawable instanceof BitmapDrawable) {
                    bitmap = ((BitmapDrawable) drawable).getBitmap();
                } else {
                    bitmap = Bitmap.createBitmap(
                            drawable.getIntrinsicWidth(),
                            drawable.getIntrinsicHeight(),
                            Bitmap.Config.ARGB_8888);

                    Canvas canvas = new Canvas(bitmap);
                    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    drawable.draw(canvas);
                }
                item.icon = bitmap;
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Skips ahead to the first start tag and checks its name, leaving the parser on that tag.
     * Throws XmlPullParserException if the document ends first or if the tag has another name.
     */
    private static void expectStartTag(XmlPullParser parser, String expectedTag)
            throws IOException, XmlPullParserException {
        int type;
        while ((type = parser.next()) != XmlPullParser.START_TAG
                && type != XmlPullParser.END_DOCUMENT) {
            // Empty loop
        }

        if (type != XmlPullParser.START_TAG) {
            throw new XmlPullParserException("not start tag found");
        }

        if (!parser.getName().equals(expectedTag)) {
            throw new XmlPullParserException("Unexpected start tag: found " + parser.getName() +
                    ", expected " + expectedTag);
        }
    }

    /**
     * 设置默认的应用快捷操作
     *
     * @param ctx
     * @param resid
     */
    public static void setDefaultItemAppData(Context ctx, int resid) {
        // One intent is reused for every entry. Only its component and flags change, and it is
        // turned into a string with toUri(0) at once, so each entry gets its own URI.
        Intent quicks_intent = new Intent(Intent.ACTION_MAIN);
        quicks_intent.addCategory(Intent.CATEGORY_LAUNCHER);
        String packageName = null;
        String classname = null;
        PackageManager pm = ctx.getPackageManager();
        try (XmlResourceParser parser = ctx.getResources().getXml(resid)) {
            AttributeSet attrs = Xml.asAttributeSet(parser);
            expectStartTag(parser, "favorites");
            TypedArray a = null;

            boolean isExist = false;
            // This is the depth of the <favorites> element. The loop below stops at the end tag at
            // this same depth, or at the end of the document, so it also passes through nested
            // elements.
            int depth = parser.getDepth();
            int type;
            StringBuffer sbf = new StringBuffer();
            if (SwipeConfig.needDisplaySelf() == true) {
                // put this app itself at the front of the list
                String product_name = PackageHelper.getPackageName(ctx);
                String product_classname = PackageHelper.getClassName(ctx, product_name);
                // If either lookup returns null, the self entry is left out and the XML entries
                // follow as usual.
                if (product_name != null && product_classname != null) {
                    ComponentName componentName = new ComponentName(product_name, product_classname);
                    PackageInfo packageinfo = pm.getPackageInfo(product_name, 0);
                    ApplicationInfo app_info = packageinfo.applicationInfo;
                    String app_name = app_info.loadLabel(pm).toString();
                    quicks_intent.setComponent(componentName);
                    quicks_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    String intent_uri = quicks_intent.toUri(0);
                    sbf.append(app_name).append("!").append(intent_uri).append("!!");
                }
            }

            while (((type = parser.next()) != XmlPullParser.END_TAG ||
                    parser.getDepth() > depth) && type != XmlPullParser.END_DOCUMENT) {
                if (type != XmlPullParser.START_TAG) {
                    continue;
                }
                // Styled attributes are read for every start tag, even those with other names, and
                // recycled at the end of each pass.
                a = ctx.obtainStyledAttributes(attrs, R.styleable.Favorite);
                String name = parser.getName();
                if (name.equals("favorite")) {
                    packageName = a.getString(R.styleable.Favorite_packageName);
                    classname = a.getString(R.styleable.Favorite_className);
                    // A favorite whose package fails the install check adds nothing to the string.
                    isExist = AppChecker.isAppInstalled(ctx, packageName);
                    if (isExist) {
                        ComponentName componentName = new ComponentName(packageName, classname);
                        PackageInfo packageinfo = pm.getPackageInfo(packageName, 0);
                        ApplicationInfo app_info = packageinfo.applicationInfo;
                        String app_name = app_info.loadLabel(pm).toString();
                        quicks_intent.setComponent(componentName);
                        quicks_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        String intent_uri = quicks_intent.toUri(0);
                        sbf.append(app_name).append("!").append(intent_uri).append("!!");
                    }
                } else if (name.equals("quicksswitch")) {
                }
                a.recycle();
            }
            // This replaces the whole favorites string, including any earlier user selection. If
            // anything throws before this point, such as a parse error or NameNotFoundException
            // from getPackageInfo, the catch only prints the error and the old value stays.
            PreferenceStore.getInstance(ctx).putString("swipe_select_favorites_item", sbf.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the string from the list in order, dropping apps that fail the install check, and
     * replaces the stored value; an empty list stores "". Output from toUri(0) ends in ";end",
     * which the split in getItemAppSPData relies on.
     */
    public static void setItemAppSPData(ArrayList<AppItem> apps, Context ctx) {
        StringBuffer sbf = new StringBuffer();
        for (int i = 0; i < apps.size(); i++) {
            AppItem app = apps.get(i);
            String label = app.label.toString();
            Intent intent = app.intent;
            String pack_name = app.getPackageName();
            boolean isExist = AppChecker.isAppInstalled(ctx, pack_name);
            if (isExist) {
                String intent_str = intent.toUri(0);
                sbf.append(label);
                sbf.append("!");
                sbf.append(intent_str);
                sbf.append("!!");
            }
        }
        PreferenceStore.getInstance(ctx).putString("swipe_select_favorites_item", sbf.toString());
    }
}
