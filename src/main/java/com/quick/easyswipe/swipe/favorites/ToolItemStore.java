/*
 * Keeps quick-tool shortcuts as one preference string under "swipe_select_tools_item", where each
 * entry is a label, a '!', an action and then "!!". setDefaultItemToolsData seeds the string from
 * the quicksswitch elements of an XML resource, and getItemToolsSPData splits it back into
 * ToolItem objects. setItemToolsSPData rewrites the string from a list, and
 * deleteItemToolsSPData4Action reads the list, removes one entry and writes the rest back. Unlike
 * the app favorites, no install check filters these entries.
 */
package com.quick.easyswipe.swipe.favorites;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Xml;

import com.quick.easyswipe.R;
import com.quick.easyswipe.swipe.ToolItem;
import com.quick.easyswipe.swipe.common.CommonUtils.PreferenceStore;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ToolItemStore {

    public static void deleteItemToolsSPData() {
    }
    ;

    /**
     * Returns 1 after removing the first tool whose action equals action and saving the shorter
     * list. Returns -1 if nothing matched or nothing is stored.
     */
    public static int deleteItemToolsSPData4Action(Context ctx, String action) {
        int state = -1;
        ArrayList<ToolItem> toolData = getItemToolsSPData(ctx);
        int position = -1;
        if (toolData.size() > 0) {
            int i = 0;
            while (true) {
                if (i >= toolData.size()) {
                    break;
                }
                ToolItem item = toolData.get(i);
                if (item.action.equals(action)) {
                    position = i;
                    break;
                }
                i++;
            }
        }
        if (position != -1) {
            toolData.remove(position);
            setItemToolsSPData(toolData, ctx);
            return 1;
        }
        return state;
    }

    public static ArrayList<ToolItem> getItemToolsSPData(Context ctx) {
        String saved = PreferenceStore.getInstance(ctx).getString("swipe_select_tools_item");
        ArrayList<ToolItem> items = new ArrayList<ToolItem>();
        if (saved == null || saved.equals("")) {
            return items;
        }
        // Entries are split on "!!", then each entry on '!', taking element 0 as the label and
        // element 1 as the action. "Wi-Fi!wifi!!Torch!torch!!" gives two items, since split drops
        // the trailing empty string.
        String[] tool_array = saved.split("!!");
        for (int i = 0; i < tool_array.length; i++) {
            String[] item_array = tool_array[i].split("!");
            String item_label = item_array[0];
            String item_action = item_array[1];
            ToolItem item = new ToolItem();
            item.label = item_label;
            item.action = item_action;
            // Status 2 marks tool entries; AppItemStore gives app entries status 1.
            item.status = 2;
            items.add(item);
        }
        return items;
    }

    /**
     * 检测是否位于开始标签
     *
     * @param parser
     * @param expectedTag
     * @throws IOException
     * @throws XmlPullParserException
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
     * 设置默认的快捷操作
     *
     * @param ctx
     * @param resid
     */
    public static void setDefaultItemToolsData(Context ctx, int resid) {
        try (XmlResourceParser parser = ctx.getResources().getXml(resid)) {
            AttributeSet attrs = Xml.asAttributeSet(parser);
            expectStartTag(parser, "favorites");
            TypedArray a = null;

            String action = null;
            String label = null;

            int depth = parser.getDepth();
            int type;
            StringBuffer sbf = new StringBuffer();
            // Walks the children of <favorites> until its end tag at the saved depth. Only
            // "quicksswitch" elements add to the string.
            while (((type = parser.next()) != XmlPullParser.END_TAG ||
                    parser.getDepth() > depth) && type != XmlPullParser.END_DOCUMENT) {
                if (type != XmlPullParser.START_TAG) {
                    continue;
                }
                a = ctx.obtainStyledAttributes(attrs, R.styleable.Favorite);
                String name = parser.getName();
                if (name.equals("favorite")) {
                    // app entries are handled by AppItemStore
                } else if (name.equals("quicksswitch")) {
                    action = a.getString(R.styleable.Favorite_item_action);
                    // An element with no action is skipped. It is recycled here because the
                    // continue jumps past the recycle at the bottom of the loop.
                    if (action == null) {
                        a.recycle();
                        continue;
                    }
                    // A missing title is appended by StringBuffer as the text "null".
                    label = a.getString(R.styleable.Favorite_item_title);
                    sbf.append(label).append("!").append(action);
                    sbf.append("!!");
                }
                a.recycle();
            }
            // This replaces the whole tools string. If anything throws before this point, the
            // catch only prints the error and the old value stays.
            PreferenceStore.getInstance(ctx).putString("swipe_select_tools_item", sbf.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes every tool in list order with no filtering, replacing the stored value; an empty list
     * stores "".
     */
    public static void setItemToolsSPData(ArrayList<ToolItem> tools, Context ctx) {
        StringBuffer sbf = new StringBuffer();
        for (int i = 0; i < tools.size(); i++) {
            ToolItem tool = tools.get(i);
            String label = tool.label.toString();
            String action = tool.action;
            sbf.append(label);
            sbf.append("!");
            sbf.append(action);
            sbf.append("!!");
        }
        PreferenceStore.getInstance(ctx).putString("swipe_select_tools_item", sbf.toString());
    }
}
