/*
 * Builds the tool entries from two parallel string-array resources, pairing each action with the
 * title at the same index.
 */
package com.quick.easyswipe.swipe;

import android.content.Context;

import com.quick.easyswipe.R;

import java.util.ArrayList;

public class AllToolsList {
    public ArrayList<ToolItem> items = new ArrayList<ToolItem>();
    public String[] actions;
    public String[] titles;


    public AllToolsList(Context context) {
        this.actions = context.getResources().getStringArray(R.array.swipe_tools_action_array);
        this.titles = context.getResources().getStringArray(R.array.swipe_tools_title_array);
        // The loop is bounded by actions, so titles must be at least as long or titles[x] throws;
        // extra titles are ignored.
        for (int x = 0; x < actions.length; x++) {
            ToolItem tool = new ToolItem();
            tool.label = titles[x];
            tool.action = actions[x];
            items.add(tool);
        }
    }
}
