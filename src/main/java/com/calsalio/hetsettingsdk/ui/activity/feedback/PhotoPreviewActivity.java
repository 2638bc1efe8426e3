/*
 * Shows image paths or URLs in a ViewPager titled with the current position, and optionally lets
 * the user delete pages. photos holds the filtered input and is also the list returned. When
 * deletion is allowed, the finish override attaches the result, so the remaining list is reported
 * whether the user leaves by back or by deleting the last photo.
 */
package com.calsalio.hetsettingsdk.ui.activity.feedback;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.calsalio.hetsettingsdk.R;
import com.calsalio.hetsettingsdk.adapter.PhotoPagerAdapter;
import com.calsalio.hetsettingsdk.ui.activity.HetSettingBaseActivity;

import java.util.ArrayList;

/**
 * 图片预览。
 * 传入：extra_photos(图片路径或地址，添加图片标记略过)、extra_current_item(先显示第几张)、
 * extra_from_detail(为true时只看，不能删除)；可删除时关闭以RESULT_OK返回preview_result(剩下的图片)
 */
public class PhotoPreviewActivity extends HetSettingBaseActivity {

    private final ArrayList<String> photos = new ArrayList<>();
    private PhotoPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private boolean fromDetail;

    @Override
    public int getLayoutId() {
        return R.layout.het_setting_activity_photo_preview;
    }

    @Override
    public void initView() {
        super.initView();
        setupTopBar();
        Intent intent = getIntent();
        ArrayList<String> extraPhotos = intent.getStringArrayListExtra("extra_photos");
        if (extraPhotos != null) {
            for (String path : extraPhotos) {
                if (!FeedbackAddActivity.ADD_PICTURE_TAG.equals(path)) {
                    photos.add(path);
                }
            }
        }
        fromDetail = intent.getBooleanExtra("extra_from_detail", false);

        viewPager = (ViewPager) findViewById(R.id.vp_photo_preview);
        pagerAdapter = new PhotoPagerAdapter(this, photos);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTitle();
            }
        });
        int current = intent.getIntExtra("extra_current_item", 0);
        // An index out of range leaves the pager on its first page.
        if (current >= 0 && current < photos.size()) {
            viewPager.setCurrentItem(current, false);
        }
        if (!fromDetail) {
            addRightText(getString(R.string.common_setting_delete), v -> deleteCurrent());
        }
        updateTitle();
    }

    private void updateTitle() {
        // For example, the second of five pages shows 2/5; an empty list shows no title.
        setTitle(photos.isEmpty() ? "" : (viewPager.getCurrentItem() + 1) + "/" + photos.size());
    }

    /**
     * 删除当前这张，删完即关闭
     */
    private void deleteCurrent() {
        if (photos.isEmpty()) {
            return;
        }
        photos.remove(viewPager.getCurrentItem());
        // Deleting the only remaining photo closes the screen, and finish then returns an empty
        // list.
        if (photos.isEmpty()) {
            finish();
            return;
        }
        pagerAdapter.notifyDataSetChanged();
        updateTitle();
    }

    @Override
    public void finish() {
        // In detail mode no result is set.
        if (!fromDetail) {
            Intent data = new Intent();
            data.putStringArrayListExtra("preview_result", photos);
            setResult(RESULT_OK, data);
        }
        super.finish();
    }
}
