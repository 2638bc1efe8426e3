/*
 * Runs a three-page intro inside a ViewPager: setup inflates the three page layouts, keeps their
 * icon views in fields and hands the pages to an inner adapter that attaches and detaches those
 * same view objects. Each time a page is selected, its icons slide down into place while fading
 * in, and the first page's animation is started by hand at the end of setup. The start button on
 * the last page records a flag in the cache, opens the main screen and closes this one.
 */
package com.calsalio.hisap.ui.activity;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.calsalio.basic.utils.ACache;
import com.calsalio.hisap.R;

import java.util.ArrayList;
import java.util.List;

public class ConceptActivity extends BaseActivity {

    private ViewPager viewPager;
    /**
     * Position in this list is the page index. The adapter reads it directly, so it must be filled
     * before the adapter is set.
     */
    private List<View> pages = new ArrayList<>();
    private View concept1LeftIcon;
    private View concept1RightIcon;
    private View concept2LeftIcon;
    private View concept2RightIcon;
    private View concept2RightBottomIcon;
    private View concept3LeftIcon;
    private View concept3LeftBottomIcon;
    private View concept3RightIcon;
    private TextView startButton;
    /**
     * Milliseconds, applied to every icon animation set.
     */
    private static final int animDuration=500;

    @Override
    protected View initView(LayoutInflater mInflater) {
        return View.inflate(this, R.layout.activity_concept, null);
    }

    @Override
    protected void initData() {
        super.initData();

        // Hides the title view inherited from the base class, so the pages fill the screen.
        mTitleView.setVisibility(View.GONE);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        View pager1 = View.inflate(this, R.layout.pager_concept1, null);
        concept1LeftIcon = pager1.findViewById(R.id.concept1_icon_left);
        concept1RightIcon = pager1.findViewById(R.id.concept1_icon_right);

        View pager2 = View.inflate(this, R.layout.pager_concept2, null);
        concept2LeftIcon = pager2.findViewById(R.id.concept2_icon_left);
        concept2RightIcon = pager2.findViewById(R.id.concept2_icon_right);
        concept2RightBottomIcon = pager2.findViewById(R.id.concept2_icon_right_bottom);

        View pager3 = View.inflate(this, R.layout.pager_concept3, null);
        concept3LeftIcon = pager3.findViewById(R.id.concept3_icon_left);
        concept3LeftBottomIcon = pager3.findViewById(R.id.concept3_icon_left_bottom);
        concept3RightIcon = pager3.findViewById(R.id.concept3_icon_right);

        // Only the third page has the start button.
        startButton=(TextView)pager3.findViewById(R.id.start);
        startButton.setOnClickListener((v)-> {
            onStartClick(v);
        });

        // The order of these adds fixes positions 0, 1 and 2, which the switch in onPageSelected
        // maps to the three animation methods.
        pages.add(pager1);
        pages.add(pager2);
        pages.add(pager3);

        // Set only after the list is filled, so getCount reports 3 from the start.
        MyAdapter adapter = new MyAdapter();
        viewPager.setAdapter(adapter);

        // The animations replay on every selection, including returning to a page already seen,
        // because each call builds fresh animation sets.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        startPage1Animation();
                        break;
                    case 1:
                        startPage2Animation();
                        break;
                    case 2:
                        startPage3Animation();
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Setting the adapter does not call onPageSelected for the page shown first, so page 1 is
        // animated here.
        startPage1Animation();

    }

    /**
     * The value is stored under the key "isStarted". finish() takes this screen off the back
     * stack, so Back from the main screen does not return to the intro.
     */
    final void onStartClick(View view){
        // remember that the intro has been shown
        ACache.get(this).put("isStarted",getString(R.string.yes));
        toActivity(MainActivity.class);
        finish();
    }

    private void startPage1Animation() {

        // The Y offset runs from -330 to 0 pixels, so each icon starts 330 px above its laid-out
        // spot and drops into it while its alpha rises from 0 to 1.
        TranslateAnimation iconLeftTranDown = new TranslateAnimation(0, 0, -330, 0);
        AlphaAnimation animationFadeIn = new AlphaAnimation(0, 1);
        // Passing true makes both children share the set's interpolator. The set's duration
        // overrides theirs, and fillAfter keeps the icons at their final position and full
        // opacity.
        AnimationSet icon2AnimationSet = new AnimationSet(true);
        icon2AnimationSet.addAnimation(iconLeftTranDown);
        icon2AnimationSet.addAnimation(animationFadeIn);
        icon2AnimationSet.setDuration(animDuration);
        icon2AnimationSet.setFillAfter(true);
        // One set instance drives both icons, so they move in step.
        concept1LeftIcon.startAnimation(icon2AnimationSet);
        concept1RightIcon.startAnimation(icon2AnimationSet);

    }

    private void startPage2Animation() {

        // Offsets of 300, 360 and 410 px with one shared duration make the icons that start
        // farther away fall faster, so all of them land at the same moment.
        TranslateAnimation iconLeftTranDown = new TranslateAnimation(0, 0, -300, 0);
        TranslateAnimation iconRightTranUp = new TranslateAnimation(0, 0, -360, 0);
        TranslateAnimation iconRightTranUp2 = new TranslateAnimation(0, 0, -410, 0);

        // A single fade instance is added to all three sets.
        AlphaAnimation animationFadeIn = new AlphaAnimation(0, 1);

        AnimationSet icon1AnimationSet = new AnimationSet(true);
        icon1AnimationSet.addAnimation(iconLeftTranDown);
        icon1AnimationSet.addAnimation(animationFadeIn);
        icon1AnimationSet.setDuration(animDuration);
        icon1AnimationSet.setFillAfter(true);

        AnimationSet icon2AnimationSet = new AnimationSet(true);
        icon2AnimationSet.addAnimation(iconRightTranUp);
        icon2AnimationSet.addAnimation(animationFadeIn);
        icon2AnimationSet.setDuration(animDuration);
        icon2AnimationSet.setFillAfter(true);

        AnimationSet icon3AnimationSet = new AnimationSet(true);
        icon3AnimationSet.addAnimation(iconRightTranUp2);
        icon3AnimationSet.addAnimation(animationFadeIn);
        icon3AnimationSet.setDuration(animDuration);
        icon3AnimationSet.setFillAfter(true);

        // The left icon falls 360 px, the right icon 300 px and the bottom-right icon 410 px.
        concept2LeftIcon.startAnimation(icon2AnimationSet);
        concept2RightIcon.startAnimation(icon1AnimationSet);
        concept2RightBottomIcon.startAnimation(icon3AnimationSet);

    }

    private void startPage3Animation() {

        // The left icon falls 330 px, the bottom-left icon 260 px and the right icon 680 px, each
        // over the same duration.
        TranslateAnimation iconLeftTranDown = new TranslateAnimation(0, 0, -330, 0);
        TranslateAnimation iconRightTranUp = new TranslateAnimation(0, 0, -260, 0);
        TranslateAnimation iconRightTranUp2 = new TranslateAnimation(0, 0, -680, 0);

        AlphaAnimation animationFadeIn = new AlphaAnimation(0, 1);

        AnimationSet icon1AnimationSet = new AnimationSet(true);
        icon1AnimationSet.addAnimation(iconLeftTranDown);
        icon1AnimationSet.addAnimation(animationFadeIn);
        icon1AnimationSet.setDuration(animDuration);
        icon1AnimationSet.setFillAfter(true);

        AnimationSet icon2AnimationSet = new AnimationSet(true);
        icon2AnimationSet.addAnimation(iconRightTranUp);
        icon2AnimationSet.addAnimation(animationFadeIn);
        icon2AnimationSet.setDuration(animDuration);
        icon2AnimationSet.setFillAfter(true);

        AnimationSet icon3AnimationSet = new AnimationSet(true);
        icon3AnimationSet.addAnimation(iconRightTranUp2);
        icon3AnimationSet.addAnimation(animationFadeIn);
        icon3AnimationSet.setDuration(animDuration);
        icon3AnimationSet.setFillAfter(true);

        concept3LeftIcon.startAnimation(icon1AnimationSet);
        concept3LeftBottomIcon.startAnimation(icon2AnimationSet);
        concept3RightIcon.startAnimation(icon3AnimationSet);
    }

    /**
     * Serves the prebuilt views from pages instead of creating views per position.
     */
    class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as its key, so identity comparison is
            // enough.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; pages keeps it, so the same instance can be attached again
            // later.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Attaching works because destroyItem detached this view earlier; a view that still
            // had a parent could not be added again.
            View cureentPageView = pages.get(position);
            container.addView(cureentPageView);
            return cureentPageView;
        }

    }
}
