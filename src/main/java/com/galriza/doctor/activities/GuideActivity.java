/*
 * Shows a swipeable guide of three pages, each inflated from the same layout. Only the last page
 * shows the start button. Tapping it stores false under "isFirstIn", opens LoginActivity and
 * finishes this screen, so pressing back does not return to the guide.
 */
package com.galriza.doctor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galriza.doctor.BaseActivity;
import com.galriza.doctor.R;
import com.gartenix.lib.util.ValueStorage;

/**
 * 首次启动的引导页，最后一页进入登录
 */
public class GuideActivity extends BaseActivity {
    /**
     * The page count reported to the pager; it also decides which page counts as the last one.
     */
    private static final int PAGES = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        ViewPager pager = (ViewPager) findViewById(R.id.viewpager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return PAGES;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = LayoutInflater.from(GuideActivity.this).inflate(R.layout.page_guide, container, false);
                View start = page.findViewById(R.id.btn_start);
                // Positions run from 0 to PAGES - 1, so with PAGES = 3 only position 2 shows the
                // button. GONE on the other pages also removes the space the button would take.
                start.setVisibility(position == PAGES - 1 ? View.VISIBLE : View.GONE);
                start.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ValueStorage.put("isFirstIn", false);
                        startActivity(new Intent(GuideActivity.this, LoginActivity.class));
                        finish();
                    }
                });
                // The pager expects the page to be added to the container here. The returned view
                // is the key that isViewFromObject compares and that destroyItem later removes.
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }
}
