/*
 * Shows a walkthrough of four full-screen images in a ViewPager. A row of dot ImageViews from the
 * layout marks the current page by disabling its dot. Dragging past the last page starts
 * WBLoginActivity once and finishes the guide.
 */
package com.evrovex.we_linked.activity;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evrovex.we_linked.R;

public class GuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private int curIdx = 0;
    private int maxIdx;
    private ViewPager viewPager;
    private ImageView[] dotViews;

    @Override
    public void initView() {
        setContentView(R.layout.activity_guide);

        LinearLayout dotContainer = (LinearLayout) findViewById(R.id.dot_container);
        // The dot count comes from the layout, not the adapter. changeCurDotBg indexes dotViews by
        // page position, so the layout needs at least one dot per page.
        int size = dotContainer.getChildCount();

        dotViews = new ImageView[size];
        for (int i = 0; i < size; i++) {
            dotViews[i] = (ImageView) dotContainer.getChildAt(i);
        }
        // Page 0 is shown first, so its dot starts in the disabled (current) state.
        dotViews[curIdx].setEnabled(false);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        MyPagerAdapter adapter = new MyPagerAdapter();
        // Four drawables make this 3, the position of the last page.
        maxIdx =  adapter.getCount() - 1;
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(this);
    }

    @Override
    public void initData() {
    }

    /**
     * Re-enables the old page's dot and disables the new one. It does nothing when the page is
     * unchanged.
     */
    private void changeCurDotBg(int idx) {
        if (curIdx != idx) {
            dotViews[curIdx].setEnabled(true);
            dotViews[idx].setEnabled(false);
            curIdx = idx;
        }
    }

    @Override
    public void handleClickEvent(View v) {
    }

    private int scrollState;
    private boolean loginStarted = false;

    @Override
    public void onPageScrollStateChanged(int state) {
        scrollState = state;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Dragging beyond the last page opens the login screen once
        if(scrollState == ViewPager.SCROLL_STATE_DRAGGING && maxIdx == position && positionOffsetPixels == 0 && !loginStarted){
            // onPageScrolled fires repeatedly during a drag, and this flag keeps login from being
            // launched more than once.
            loginStarted = true;
            Intent i = new Intent(GuideActivity.this, WBLoginActivity.class);
            startActivity(i);
            finish();
        }
    }

    @Override
    public void onPageSelected(int pos) {
        changeCurDotBg(pos);
    }

    static class MyPagerAdapter extends PagerAdapter {

        /**
         * One page per drawable, in this order; getCount and instantiateItem both read it.
         */
        private static int[] sDrawables = {
                R.drawable.page_02, R.drawable.page_03, R.drawable.page_04, R.drawable.page_05 };

        @Override
        public int getCount() {
            return sDrawables.length;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setImageResource(sDrawables[position]);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Each page is a new ImageView that fills the pager. destroyItem removes that same
            // view.
            container.addView(imageView,  ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The object returned by instantiateItem is the page view itself, so identity is the
            // match.
            return view == object;
        }
    }

}
