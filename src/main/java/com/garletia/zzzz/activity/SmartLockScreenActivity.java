/*
 * Full-screen pager with two pages: page 0 is empty and page 1 is the charging page, where it
 * opens. Swiping to page 0 stores the time under the "qcet" key and finishes; a broadcast with
 * action action_finish_quick_charging also finishes. Page switches pass through onPageChanged,
 * which tracks the previous and current indices and tells the outgoing page it is hidden and the
 * incoming one it is visible. Resume reapplies immersive flags and resumes the current page while
 * the screen is on; destroy unregisters the receiver and destroys every page.
 */
package com.garletia.zzzz.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.garletia.zzzz.R;
import com.garletia.lockscreen.device.ScreenUtils;
import com.garletia.lockscreen.prefs.Preferences;
import com.garletia.ads.ui.PopupActivity;
import com.garletia.zzzz.viewpage.PageAdapter;

import java.util.ArrayList;
import java.util.List;

public class SmartLockScreenActivity extends PopupActivity {
    private EmptyPageView emptyPage;
    private ChargingPage chargingPage;
    private ViewPager viewPager;
    private PageAdapter pageAdapter;
    private List<BasePage> pages;
    /**
     * Index into pages of the shown page; starts at 1, the charging page.
     */
    private int currentPage = 1;
    /**
     * Set by onPageChanged before showCurrentPage reads it, so it holds a valid index whenever it
     * is used.
     */
    private int previousPage = -1;
    private FinishReceiver finishReceiver = new FinishReceiver();

    /**
     * Selects the pager item, then notifies the old page before the new one; both indices must be
     * within pages.
     */
    private void showCurrentPage() {
        viewPager.setCurrentItem(currentPage);
        pages.get(previousPage).becomeInVisiblePub();
        pages.get(currentPage).becomeVisiblePub();
    }

    /**
     * A repeat of the current page is ignored. Example: a swipe from 1 to 0 sets previousPage to 1
     * and currentPage to 0, then hides page 1 and shows page 0.
     */
    private void onPageChanged(int page) {
        if (currentPage != page) {
            if (currentPage == -1) {
                previousPage = 0;
            } else {
                previousPage = currentPage;
            }
            currentPage = page;
            showCurrentPage();
        }
    }

    public void hideSystemUiBarFromView(View view) {
        try {
            int currentFlags = view.getSystemUiVisibility();
            // only applied while the sticky immersive flag is not yet set
            boolean stickyNotSet = ((currentFlags | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
                    != currentFlags);
            if (!stickyNotSet) {
                return;
            }
            // Flags are ORed onto the existing ones, so bits already set are kept; three more are
            // added below behind version checks.
            currentFlags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE
                    | View.SYSTEM_UI_FLAG_LOW_PROFILE;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                currentFlags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                currentFlags |= View.SYSTEM_UI_FLAG_FULLSCREEN;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                currentFlags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            }
            // Any exception is swallowed, leaving the bars as they were.
            view.setSystemUiVisibility(currentFlags);
        } catch (Exception e) {

        }
    }

    /**
     * Needs viewPager to be set already; the pages are added in index order because the adapter
     * and the page indices rely on that order.
     */
    protected void initViewPager() {
        pages = new ArrayList<>();

        emptyPage = new EmptyPageView(this, R.layout.layout_empty_page, false);
        pages.add(emptyPage);

        chargingPage = new ChargingPage(this, R.layout.layout_quick_charging_page, false);
        pages.add(chargingPage);

        // The count 2 matches the two pages added above; the provider looks up a page's view by
        // its position.
        pageAdapter = new PageAdapter(2, new PageAdapter.PageProvider() {
            @Override
            public View getViewPage(int position) {
                return pages.get(position).getView();
            }
        });

        viewPager.setAdapter(pageAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // onPageChanged runs first, so on page 0 the charging page is told it is hidden
                // before the preference write and finish.
                onPageChanged(position);
                if (position == 0) {
                    Preferences.setLong("qcet", System.currentTimeMillis());
                    finish();
                } else if (position == 1) {
                    currentPage = 1;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Moves to the charging page. currentPage already holds 1, so when onPageSelected(1)
        // fires, onPageChanged ignores it.
        viewPager.setCurrentItem(1, true);
        // With only two pages, a limit of 2 keeps both page views attached.
        viewPager.setOffscreenPageLimit(2);
    }

    /**
     * Back is handed to the charging page; the default handling, which would finish the activity,
     * is not run.
     */
    @Override
    public void onBackPressed() {
        if (chargingPage != null) {
            chargingPage.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quickcharge_screensaver);

        // Must be found before initViewPager, which uses it.
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        initViewPager();
        IntentFilter finishFilter = new IntentFilter();
        finishFilter.addAction("action_finish_quick_charging");
        registerReceiver(finishReceiver, finishFilter);

    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver added in onCreate, then lets each page clean up.
        unregisterReceiver(finishReceiver);
        super.onDestroy();
        for (BasePage page : pages) {
            page.pageOnDestroyPub();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            hideSystemUiBarFromView(getWindow().getDecorView());
        } catch (Exception e) {
        }
        // Only the current page is resumed, and only while the screen is on.
        if (ScreenUtils.isScreenOn()) {
            pages.get(currentPage).pageOnResume();
        }
    }

    /**
     * Finishes on any broadcast it receives; it is registered only for the action set in onCreate.
     */
    class FinishReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    }
}
