/*
 * Lets the user pick gallery images. It queries MediaStore off the main thread, groups the results
 * by parent directory, and shows them in a grid filtered through a folder list. resultPaths is the
 * one selection state: it is seeded from default_result, edited by onImageClick, handed to the
 * grid adapter on every folder switch, and returned by returnResult. In single mode the first tap
 * returns at once; in multi mode taps toggle images up to maxCount and the top-bar done button
 * returns. initView must finish before onImagesLoaded runs, because that method uses both adapters
 * and folderText.
 */
package com.calsalio.hetsettingsdk.ui.activity.feedback;

import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.calsalio.basic.base.helper.RxSchedulers;
import com.calsalio.hetsettingsdk.R;
import com.calsalio.hetsettingsdk.adapter.ImageFolderAdapter;
import com.calsalio.hetsettingsdk.adapter.ImageGridAdapter;
import com.calsalio.hetsettingsdk.bean.FeedbackImage;
import com.calsalio.hetsettingsdk.bean.FeedbackImageFolder;
import com.calsalio.hetsettingsdk.ui.activity.HetSettingBaseActivity;
import com.calsalio.ui.sdk.CommonToast;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscription;

/**
 * 从相册选择图片。
 * 传入：select_count_mode(0 单选，1 多选)、max_select_count(多选上限)、default_result(已选的路径)；
 * 选好后以RESULT_OK返回select_result(所选图片的路径，不含添加图片标记)
 */
public class PhotoPickerActivity extends HetSettingBaseActivity {

    public static final int MODE_SINGLE = 0;
    public static final int MODE_MULTI = 1;

    private ImageGridAdapter imageAdapter;
    private ImageFolderAdapter folderAdapter;
    private ListView folderListView;
    private TextView folderText;

    /**
     * Either MODE_SINGLE or MODE_MULTI; a missing extra means multi.
     */
    private int mode;
    /**
     * Upper bound in multi mode; it defaults to FeedbackAddActivity.MAX_PICTURE_COUNT when the
     * extra is missing.
     */
    private int maxCount;
    /**
     * Selected paths in tap order: what the done button counts and what is returned.
     */
    private final ArrayList<String> resultPaths = new ArrayList<>();
    /**
     * Every loaded image, shown by the all-images entry.
     */
    private final List<FeedbackImage> allImages = new ArrayList<>();
    /**
     * Kept so that onDestroy can stop delivery of the background query once the activity is gone.
     */
    private Subscription loadSubscription;

    @Override
    public int getLayoutId() {
        return R.layout.het_setting_activity_photo_picker;
    }

    @Override
    public void initView() {
        super.initView();
        setTitle(getString(R.string.common_setting_select_picture));
        setupTopBar();

        Intent intent = getIntent();
        mode = intent.getIntExtra("select_count_mode", MODE_MULTI);
        maxCount = intent.getIntExtra("max_select_count", FeedbackAddActivity.MAX_PICTURE_COUNT);
        ArrayList<String> defaults = intent.getStringArrayListExtra("default_result");
        if (defaults != null) {
            for (String path : defaults) {
                // Drops the add-picture placeholder so that only real paths count toward maxCount;
                // for example, [a, b, ADD_PICTURE_TAG] seeds two selections.
                if (!FeedbackAddActivity.ADD_PICTURE_TAG.equals(path)) {
                    resultPaths.add(path);
                }
            }
        }
        // Single mode gets no done button, because the tap itself returns.
        if (mode == MODE_MULTI) {
            updateDoneText();
        }

        GridView gridView = (GridView) findViewById(R.id.gv_picker_images);
        imageAdapter = new ImageGridAdapter(this);
        // Check marks appear only in multi mode.
        imageAdapter.setCheckable(mode == MODE_MULTI);
        gridView.setAdapter(imageAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onImageClick(imageAdapter.getImage(position));
            }
        });

        folderListView = (ListView) findViewById(R.id.lv_picker_folders);
        folderAdapter = new ImageFolderAdapter(this);
        folderListView.setAdapter(folderAdapter);
        folderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectFolder(position);
            }
        });
        folderText = (TextView) findViewById(R.id.tv_picker_folder);
        folderText.setOnClickListener(this);

        // The query runs on the io scheduler and its result arrives on the main thread. A failure
        // is treated as an empty gallery, so the screen still builds, with no folders.
        loadSubscription = Observable.fromCallable(this::queryImages)
                .compose(RxSchedulers.<List<FeedbackImage>>io_main())
                .subscribe(this::onImagesLoaded, e -> onImagesLoaded(new ArrayList<FeedbackImage>()));
    }

    /**
     * 相册中的图片，新的在前；不存在的文件略过
     */
    private List<FeedbackImage> queryImages() {
        List<FeedbackImage> images = new ArrayList<>();
        // Only DATA is fetched, and rows are sorted by DATE_ADDED descending; this order is what
        // makes each folder's first image its newest.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    // Skips null paths, and rows still indexed whose file no longer exists.
                    if (path != null && new File(path).exists()) {
                        images.add(new FeedbackImage(path));
                    }
                }
            } finally {
                // Closed in finally so that the cursor is released even if reading a row throws.
                cursor.close();
            }
        }
        return images;
    }

    private void onImagesLoaded(List<FeedbackImage> images) {
        allImages.clear();
        allImages.addAll(images);
        // 按所在目录分组，封面为目录中最新的一张
        Map<String, FeedbackImageFolder> folders = new LinkedHashMap<>();
        for (FeedbackImage image : images) {
            File dir = new File(image.path).getParentFile();
            // All images that have no parent directory share one group.
            String key = dir == null ? "" : dir.getAbsolutePath();
            FeedbackImageFolder folder = folders.get(key);
            if (folder == null) {
                folder = new FeedbackImageFolder();
                folder.name = dir == null ? "" : dir.getName();
                folder.cover = image;
                folders.put(key, folder);
            }
            folder.images.add(image);
        }
        folderAdapter.setFolders(new ArrayList<>(folders.values()));
        // Starts on the all-images entry, which also hides the folder list.
        selectFolder(0);
    }

    /**
     * position 0为全部图片，其它为第position-1个文件夹
     */
    private void selectFolder(int position) {
        folderAdapter.setSelectedIndex(position);
        FeedbackImageFolder folder = folderAdapter.getFolder(position);
        // A null folder stands for the all-images entry, which gets a new list copied from
        // allImages; a real folder passes its own images list.
        imageAdapter.setImages(folder == null ? new ArrayList<>(allImages) : folder.images);
        // Applied again on every switch so that the check marks in the newly shown list match
        // resultPaths.
        imageAdapter.setSelectedPaths(resultPaths);
        folderText.setText(folder == null ? getString(R.string.all_image) : folder.name);
        folderListView.setVisibility(View.GONE);
    }

    private void onImageClick(FeedbackImage image) {
        if (mode == MODE_SINGLE) {
            resultPaths.clear();
            resultPaths.add(image.path);
            returnResult();
            return;
        }
        // In multi mode a selected path is removed, and an unselected one is added only while the
        // count is below maxCount. For example, with maxCount 9 and nine chosen, a tenth new tap
        // shows the limit toast and changes nothing.
        if (resultPaths.contains(image.path)) {
            resultPaths.remove(image.path);
        } else if (resultPaths.size() >= maxCount) {
            CommonToast.showToast(this, getString(R.string.common_setting_max_picture, maxCount));
            return;
        } else {
            resultPaths.add(image.path);
        }
        // Reached only after resultPaths changed, so the grid's check mark stays in step with the
        // list.
        imageAdapter.toggleSelection(image);
        updateDoneText();
    }

    private void updateDoneText() {
        // Sets the top-bar text again on each change; for example, three picked out of nine shows
        // the done label followed by (3/9).
        addRightText(getString(R.string.common_setting_done) + "(" + resultPaths.size() + "/" + maxCount + ")",
                v -> returnResult());
    }

    private void returnResult() {
        Intent data = new Intent();
        // The paths hold no add-picture tag, because the tag is filtered out on entry and grid
        // items come from MediaStore files.
        data.putStringArrayListExtra("select_result", resultPaths);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tv_picker_folder) {
            // Tapping the folder label opens the folder list or closes it, and picking a folder
            // also closes it.
            folderListView.setVisibility(folderListView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null if initView never reached the query.
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
        }
    }
}
