/*
 * Feeds a fixed list of image views to a ViewPager as its pages. instantiateItem attaches the view
 * at a position to the pager container and returns that same view as the page key.
 * isViewFromObject then matches pages by identity, and destroyItem detaches the view again. The
 * list given to the constructor replaces the initial empty one, and no page state is saved or
 * restored.
 */
package com.calsalio.hisap.adapter.menu;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.LinkedList;
import java.util.List;

/**
 * <p>描述：一款专门用来显示居家标签提示页面的viewpager适配器<br>
 */
public class FamilyLabelAdapter extends PagerAdapter {

    private List<SimpleDraweeView> images = new LinkedList<SimpleDraweeView>();

    public FamilyLabelAdapter(List<SimpleDraweeView> images){
        this.images = images;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView(images.get(position));
    }

    @Override
    public void finishUpdate(View container) {
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object instantiateItem(View container, int position) {
        ((ViewPager) container).addView(images.get(position));
        // Returning the view itself as the key is what lets isViewFromObject use a plain reference
        // comparison.
        return images.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == (object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void startUpdate(View container) {
    }
}
