/*
 * Pages banner images in a ViewPager from a list of SimpleDraweeViews that setBanners keeps
 * aligned with the latest banners. Existing views are reused by index, missing ones are inflated,
 * surplus ones are trimmed, and then the pager is notified. getItemPosition reports views that are
 * no longer in the list as gone, so the pager rebuilds them. Tapping a banner opens the news
 * detail screen when that banner has content.
 */
package com.calsalio.hisap.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.calsalio.hisap.R;
import com.calsalio.hisap.constant.AppConstant;
import com.calsalio.hisap.model.AdvContentBean;
import com.calsalio.hisap.ui.activity.NewsDetailActivity;

import java.util.LinkedList;
import java.util.List;

public class FindBannerAdapter extends PagerAdapter {
    /**
     * The pager pages are these views themselves, so instantiateItem and getCount both read this
     * list.
     */
    private List<SimpleDraweeView> views = new LinkedList<SimpleDraweeView>();
    private Context context;

    public FindBannerAdapter(Context cx) {
        context = cx;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Views dropped by setBanners return POSITION_NONE, which makes the pager destroy them
        // after notifyDataSetChanged.
        return views.contains(object) ? POSITION_UNCHANGED : POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Adds the stored view itself rather than a copy, so each view can sit in only one
        // container at a time.
        SimpleDraweeView view = views.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public void setBanners(List<AdvContentBean> banners) {
        for (int i = 0; i < banners.size(); i++) {
            AdvContentBean banner = banners.get(i);
            SimpleDraweeView view = null;
            // Reuses the view already at this index; for example, with 2 views and 4 banners,
            // indices 2 and 3 get new views.
            if (i < views.size()) {
                view = views.get(i);
            } else {
                view = createBannerView();
                views.add(view);
            }
            // The hierarchy is rebuilt on every call, with the same placeholder image used both
            // while loading and on failure.
            Resources res = context.getResources();
            GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(res);
            GenericDraweeHierarchy hierarchy = builder
                    .setPlaceholderImage(res.getDrawable(R.mipmap.find_banner_placeholder_img))
                    .setFailureImage(res.getDrawable(R.mipmap.find_banner_placeholder_img))
                    .build();
            view.setHierarchy(hierarchy);
            view.setImageURI(Uri.parse(banner.getAdvCover()));
            view.setOnClickListener((v) ->{
               openNews(banner,v);
            });
        }
        // Trims from the end, so with 5 views and 3 banners the views at indices 4 and then 3 are
        // removed.
        while (views.size() > banners.size()) {
            views.remove(views.size() - 1);
        }
        notifyDataSetChanged();
    }

    /**
     * Only banners with content open a news page, which gets the news id as a string and FROM_ADV.
     */
    final void openNews(AdvContentBean bean,View view){
        if(bean.getContent() != null){
            NewsDetailActivity.startWithFrom(context,String.valueOf(bean.getContent().getNewsId()),AppConstant.FROM_ADV);
        }
    }

    /**
     * Returns the icon view found inside the inflated view_simpledraweeview layout.
     */
    private SimpleDraweeView createBannerView() {
        View view = View.inflate(context, R.layout.view_simpledraweeview, null);
        return (SimpleDraweeView) view.findViewById(R.id.icon);
    }
}
