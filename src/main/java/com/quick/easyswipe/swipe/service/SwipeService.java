package com.quick.easyswipe.swipe.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.quick.easyswipe.swipe.AppItem;
import com.quick.easyswipe.swipe.DataLoader;
import com.quick.easyswipe.swipe.ToolItem;

import java.util.ArrayList;

public class SwipeService extends Service implements DataLoader.LoadCallback {

    public class SwipeBinder extends Binder {
        public SwipeService getService() {
            return SwipeService.this;
        }
    }

    private final SwipeBinder binder = new SwipeBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public boolean isHomePackage() {
        return true;
    }

    public void initCacthView(int swipeArea) {
    }

    public void dismissCatchViewOrWhiteDot() {
    }

    public void hideSwipeView() {
    }

    @Override
    public void bindStart() {
    }

    @Override
    public void bindFavorites(ArrayList<AppItem> favorites) {
    }

    @Override
    public void bindSwitch(ArrayList<ToolItem> switches) {
    }

    @Override
    public void bindFinish() {
    }

    @Override
    public void bindAllApps(ArrayList<AppItem> apps) {
    }
}
