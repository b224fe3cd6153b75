/*
 * Shows a two-page help screen. Both pages are inflated once into helpViews, and an inline adapter
 * hands them to a ViewPager by position. A page-change listener redraws the indicator dots in a
 * separate layout so that only the dot at the selected index looks checked. A return control
 * finishes the activity.
 */
package org.evnelia.callerscreen.flashlight.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import brightest.flashlight.ringtone.theme.alert.R;

import java.util.ArrayList;

public class FilterHelpActivity extends Activity {

    /**
     * Holds the inflated pages. The adapter returns these same instances, so each page view is
     * created only once in onCreate and is then reused by its position.
     */
    private ArrayList<View> helpViews;
    private ViewPager pager;
    private LinearLayout dotsLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        dotsLayout = (LinearLayout) findViewById(R.id.layout_dots);
        pager = (ViewPager) this.findViewById(R.id.layout_viewpager);
        LayoutInflater inflater = getLayoutInflater();
        helpViews = new ArrayList<View>();
        helpViews.add(inflater.inflate(R.layout.layout_help_1, null));
        helpViews.add(inflater.inflate(R.layout.layout_help_2, null));
        //设置ViewPager的适配器
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return helpViews.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The stored view is added to the container and is also returned as the page key.
                // Because the key is the view itself, isViewFromObject can decide the match with
                // plain equality.
                container.addView(helpViews.get(position));
                return helpViews.get(position);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view.equals(object);
            }


        });

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Every child of the dots layout is cast to ImageView, so that layout must hold
                // only images. The loop runs over the layout's own child count, not over
                // helpViews.size(). Example: selecting position 1 gives child 1 the checked
                // drawable and child 0 the plain one.
                int count = dotsLayout.getChildCount();
                for (int i = 0; i < count; i++) {
                    ImageView imageView = (ImageView) dotsLayout.getChildAt(i);
                    if (i == position) {
                        imageView.setImageResource(R.drawable.ic_pager_index_checked);
                    } else {
                        imageView.setImageResource(R.drawable.ic_pager_index);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        findViewById(R.id.layout_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
