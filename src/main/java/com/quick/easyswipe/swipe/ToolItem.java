/*
 * A tool entry identified by its action string, with an enabled flag and status 2, which sets it
 * apart from app entries. Persistence delegates to ToolItemStore, and delete removes stored
 * entries matching this item's action.
 */
package com.quick.easyswipe.swipe;

import android.content.Context;

import com.quick.easyswipe.swipe.common.IntentHelper;
import com.quick.easyswipe.swipe.favorites.ToolItemStore;

import java.util.ArrayList;

public class ToolItem extends IntentHelper {
    public String action;
    public boolean enabled;

    public ToolItem() {
        this.status = 2;
    }

    public void bulkInsert(Context context, ArrayList<ToolItem> tools) {
        ToolItemStore.setItemToolsSPData(tools, context);
    }

    public int delete(Context context) {
        return ToolItemStore.deleteItemToolsSPData4Action(context, this.action);
    }

    public void deleteAll(Context context) {
        ToolItemStore.deleteItemToolsSPData();
    }
}
