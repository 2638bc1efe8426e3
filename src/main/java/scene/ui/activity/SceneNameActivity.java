/*
 * Edits a scene's name and picks its skin from five local background images, then returns both to
 * the caller under result code 1. A text watcher passes each edit through SceneUtils.filterName
 * and trims input beyond MAX_LENGTH. The skin list is driven by mSkinStatusList, which holds one
 * flag per image with 1 at mSkinIndex; the flags are rebuilt and re-sent to the adapter when the
 * selection changes. Saving from the title's right button checks the name and, if it passes,
 * returns the trimmed name with mSkinIndex.
 */
package scene.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.calsalio.basic.utils.StringUtils;
import com.calsalio.hisap.R;
import com.calsalio.hisap.manager.RecyclerViewManager;
import com.calsalio.hisap.ui.activity.BaseActivity;
import com.calsalio.ui.sdk.CommonToast;

import java.util.ArrayList;
import java.util.List;

import scene.adapter.SceneSkinAdapter;
import scene.utils.SceneUtils;

/**
 * 修改场景名称、皮肤界面
 */
public class SceneNameActivity extends BaseActivity {

    private EditText mEdName;
    private String mSceneName;
    /**
     * Upper bound for the name field. The save check also requires at least 2 characters after
     * trimming.
     */
    private final int MAX_LENGTH = 10;
    private SceneSkinAdapter mShinAdapter;//皮肤适配器
    private RecyclerView mListSkin;//皮肤列表
    /**
     * The array index is the skin index that is passed in and returned.
     */
    private int[] mIconArr = new int[]{R.mipmap.scene_bg_00, R.mipmap.scene_bg_01, R.mipmap.scene_bg_02, R.mipmap.scene_bg_03, R.mipmap.scene_bg_04};//背景图片本地数组
    private int mSkinIndex = 0;
    private int mSkinPosition;
    /**
     * Holds one flag per image, 1 for the selected skin and 0 otherwise, in the same order as
     * mIconArr.
     */
    private List<Integer> mSkinStatusList = new ArrayList<>();
    private boolean isCanClick = true;

    /**
     * Uses request code 1. The extra keys are the ones this screen reads and returns.
     */
    public static void startSceneNameActivity(Activity activity, String sceneName, int SkinPosition) {
        Intent intent = new Intent(activity, SceneNameActivity.class);
        intent.putExtra("sceneName", sceneName);
        intent.putExtra("SkinPosition", SkinPosition);
        activity.startActivityForResult(intent, 1);
    }

    @Override

    protected View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.activity_scene_name, null);
        mEdName = (EditText) view.findViewById(R.id.ed_scene_name);
        mListSkin = (RecyclerView) view.findViewById(R.id.list_scene_skin);
        return view;
    }

    @Override
    protected void initData() {
        super.initData();
        mSceneName = getIntent().getStringExtra("sceneName");
        mSkinPosition = getIntent().getIntExtra("SkinPosition", 0);
        initTitle();
        mEdName.setText(mSceneName);
    }

    /**
     * 设置title
     */
    private void initTitle() {
        mTitleView.setTitleText(getString(R.string.scene_name_skin));
        mTitleView.setRightText(getString(R.string.save), v -> {
            String s = mEdName.getText().toString();
            // Checks run in order: emptiness, checkFace, then length. Each failure shows its own
            // toast and leaves the screen open.
            if (StringUtils.isNull(s)) {
                CommonToast.showToast(SceneNameActivity.this, getString(R.string.scene_name_empty));
            } else {
                // The length check uses the trimmed text, and the trimmed text is returned.
                boolean noFace = StringUtils.checkFace(s);
                // Only a true result from checkFace lets the save go on.
                if (noFace) {
                    String trim = s.trim();
                    // For example, " ab " trims to "ab" (length 2) and passes, while "a" fails.
                    if (trim.length() < 2 || trim.length() > MAX_LENGTH) {
                        CommonToast.showToast(mContext, getString(R.string.scene_name_error));
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("sceneName", trim);
                        // Returns the current selection, which may differ from the skin position
                        // passed in.
                        intent.putExtra("SkinPosition", mSkinIndex);
                        setResult(1, intent);
                        finish();
                    }
                } else {
                    CommonToast.showToast(SceneNameActivity.this, getString(R.string.scene_expression_symbol));
                }
            }
        });
    }


    @Override
    protected void initEvent() {
        super.initEvent();
        mEdName.addTextChangedListener(new TextWatcher() {
            private int selectionEnd = 0;
            // Holds the text length after filtering, which afterTextChanged compares with
            // MAX_LENGTH.
            private int cou = 0;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                cou = before + count;
                String editable = mEdName.getText().toString();
                String str = SceneUtils.filterName(editable);
                // Text is only reset when filtering changed it. The cursor is then moved to the
                // end; otherwise it stays where the user types.
                if (!editable.equals(str)) {
                    // setText fires this watcher again. The nested call finds the text already
                    // filtered, so it does not reset it a second time.
                    mEdName.setText(str);
                    mEdName.setSelection(mEdName.length());
                }
                cou = mEdName.length();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Deletes the characters past the limit just before the cursor, that is, the ones
                // just typed. With the cursor at the end, 12 characters become the first 10.
                if (cou > MAX_LENGTH) {
                    selectionEnd = mEdName.getSelectionEnd();
                    // Math.max keeps the start at zero or above. The delete fires the watcher
                    // again, but by then the length is within MAX_LENGTH, so nothing more is
                    // removed.
                    s.delete(Math.max(0, selectionEnd - (cou - MAX_LENGTH)), selectionEnd);
                }
            }
        });

        // Reads the same extra as mSkinPosition.
        mSkinIndex = getIntent().getIntExtra("SkinPosition", 0);
        for (int i = 0; i < mIconArr.length; i++) {
            // For an index of 2 the flags are [0, 0, 1, 0, 0]. An index outside 0–4 leaves every
            // flag at 0.
            mSkinStatusList.add(i == mSkinIndex ? 1 : 0);
        }
        mListSkin = new RecyclerViewManager().setupVerticalRecyclerView(this, mListSkin);
        mShinAdapter = new SceneSkinAdapter(this, mIconArr);
        mListSkin.setAdapter(mShinAdapter);
        mShinAdapter.setListAll(mSkinStatusList);
        mShinAdapter.setOnItemClickListener((view, o, position) -> {
            // Tapping the skin that is already selected changes nothing.
            if (position != mSkinIndex) {
                mSkinIndex = position;
                //更新选中状态
                for (int i = 0; i < mSkinStatusList.size(); i++) {
                    mSkinStatusList.set(i, i == mSkinIndex ? 1 : 0);
                }
                // The whole flag list is sent to the adapter again after each change.
                mShinAdapter.setListAll(mSkinStatusList);
            }

        });
    }
}
