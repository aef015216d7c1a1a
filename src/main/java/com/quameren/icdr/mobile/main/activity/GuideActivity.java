/*
 * Runs the first-launch guide and then hands over to the next screen. onCreate builds one dot per
 * guide picture and a pager whose adapter makes one page per picture, and a page listener keeps
 * exactly one dot selected as the user swipes. Only the last page's button is wired to onClick,
 * which reads four extras from the starting intent, picks the next activity and passes them on
 * before this activity finishes.
 */
package com.quameren.icdr.mobile.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quameren.icdr.mobile.R;
import com.quameren.icdr.mobile.main.AbsActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * First-launch guide: pages through the guide pictures with one dot per page, and the button on
 * the last page opens the screen SplashActivity would have opened, with the same four extras.
 */
public class GuideActivity extends AbsActivity implements View.OnClickListener {

    /**
     * The length of this array sets both the number of dots and the number of pages.
     */
    private static final int[] GUIDE_IMAGES = { R.drawable.guide_bg_1, R.drawable.guide_bg_2 };

    private List<View> dots = new ArrayList<View>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_guide);

        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout dotsContainer = (LinearLayout) findViewById(R.id.guide_dots_container);
        for (int i = 0; i < GUIDE_IMAGES.length; i++) {
            // Inflating without attaching and then calling addView lets the container's layout
            // params apply; the list keeps the inner guide_dots view, not the inflated root.
            View dotView = inflater.inflate(R.layout.view_guide_dot, dotsContainer, false);
            dotsContainer.addView(dotView);
            dots.add(dotView.findViewById(R.id.guide_dots));
        }
        // Page 0 is shown first, so its dot is marked here before any page change is reported.
        selectDot(0);

        ViewPager viewPager = (ViewPager) findViewById(R.id.guide_viewpager);
        viewPager.setAdapter(new GuidePagerAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectDot(position);
            }
        });
    }

    /**
     * Selects the dot at position and clears the rest; a position outside the list leaves none
     * selected.
     */
    private void selectDot(int position) {
        for (int i = 0; i < dots.size(); i++) {
            dots.get(i).setSelected(i == position);
        }
    }

    /**
     * The guide button: opens ConnectActivity when no device is known or its AP is missing,
     * otherwise MainActivity, passing the extras from SplashActivity on.
     */
    @Override
    public void onClick(View v) {
        Intent from = getIntent();
        boolean oldDeviceSSIDExists = from.getBooleanExtra(SplashActivity.OLD_DEVICE_SSID_EXISTS, false);
        boolean configExists = from.getBooleanExtra(SplashActivity.CONFIG_EXISTS, false);
        boolean apExists = from.getBooleanExtra(SplashActivity.AP_EXISTS, false);
        // Missing boolean extras read as false; currentSSID may be null and is passed on
        // unchanged.
        String currentSSID = from.getStringExtra(SplashActivity.CURRENT_SSID);

        Intent intent;
        // MainActivity is chosen only when both flags are true; for example a known SSID with no
        // AP goes to ConnectActivity, and configExists is only forwarded.
        if (!oldDeviceSSIDExists || !apExists) {
            intent = new Intent(GuideActivity.this, ConnectActivity.class);
        } else {
            intent = new Intent(GuideActivity.this, MainActivity.class);
        }
        intent.putExtra(SplashActivity.OLD_DEVICE_SSID_EXISTS, oldDeviceSSIDExists);
        intent.putExtra(SplashActivity.CONFIG_EXISTS, configExists);
        intent.putExtra(SplashActivity.AP_EXISTS, apExists);
        intent.putExtra(SplashActivity.CURRENT_SSID, currentSSID);
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        // Finishing removes the guide from the back stack, so back does not return to it.
        finish();
    }

    /**
     * One page per guide picture; only the last page shows the button.
     */
    private class GuidePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return GUIDE_IMAGES.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so identity comparison
            // matches them.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = getLayoutInflater().inflate(R.layout.layout_fragment_guide, container, false);
            ((ImageView) page.findViewById(R.id.iguide_img)).setImageResource(GUIDE_IMAGES[position]);
            View button = page.findViewById(R.id.guide_btn);
            // With two pictures only position 1 gets the button and the click listener.
            if (position == GUIDE_IMAGES.length - 1) {
                button.setVisibility(View.VISIBLE);
                button.setOnClickListener(GuideActivity.this);
            } else {
                button.setVisibility(View.GONE);
            }
            // The page must be in the container before it is returned; destroyItem removes that
            // same view.
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
