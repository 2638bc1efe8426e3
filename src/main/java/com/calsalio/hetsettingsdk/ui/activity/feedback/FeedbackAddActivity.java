/*
 * Builds and sends one feedback entry: a question type picked in a bottom dialog, a device that is
 * required only for type 1, suggestion text capped at a fixed length, optional contact text
 * checked as a phone number or email, and up to three pictures. Picture paths come back from
 * camera, picker and preview screens through onActivityResult into picturePaths, which ends with
 * an add-tile placeholder while there is room. On submit, each picture is compressed and uploaded
 * at once. Each returned id is posted to uploadHandler, which counts down pendingUploadCount and
 * sends the feedback request with the joined ids when the count reaches zero. uploadRound drops
 * callbacks from earlier rounds, and submitEnabled, cleared by a failed submit, makes the next
 * submit reuse the ids instead of uploading again.
 */
package com.calsalio.hetsettingsdk.ui.activity.feedback;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.basic.utils.AppTools;
import com.calsalio.basic.utils.NetworkUtil;
import com.calsalio.basic.utils.ToastUtil;
import com.calsalio.basic.utils.permissions.RxPermissions;
import com.calsalio.hetsettingsdk.R;
import com.calsalio.hetsettingsdk.adapter.FeedbackPictureAdapter;
import com.calsalio.hetsettingsdk.api.FeedbackApi;
import com.calsalio.hetsettingsdk.bean.FeedbackPicUploadBean;
import com.calsalio.hetsettingsdk.manager.ImageCaptureManager;
import com.calsalio.hetsettingsdk.ui.activity.HetSettingBaseActivity;
import com.calsalio.hetsettingsdk.utils.BitmapUtil;
import com.calsalio.hetsettingsdk.utils.HandlerUtil;
import com.calsalio.ui.sdk.CommonBottomDialog;
import com.calsalio.ui.sdk.CommonSheetDialog;
import com.calsalio.ui.sdk.CommonToast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Implements PictureClickListener so that taps on the grid tiles from FeedbackPictureAdapter
 * arrive in onPictureClick.
 */
public class FeedbackAddActivity extends HetSettingBaseActivity implements FeedbackPictureAdapter.PictureClickListener {

    private TextView questionTypeText,deviceNameText;

    /**
     * Placeholder entry in picturePaths that stands for the add tile. It is never uploaded:
     * submitFeedback strips it from its copy before uploading.
     */
    public static final String ADD_PICTURE_TAG = "add_picture";
    /**
     * Request codes for startActivityForResult. onActivityResult tells the returning screens apart
     * by these codes.
     */
    private static final int REQUEST_PREVIEW_PICTURE = 20;
    private static final int REQUEST_SELECT_PICTURE = 30;
    private static final int REQUEST_TAKE_PHOTO = 40;
    /**
     * Limit on real pictures. It is the picker's max_select_count, and the add tile is re-appended
     * only while the list holds fewer entries than this.
     */
    public static final int MAX_PICTURE_COUNT = 3;

    private FeedbackPictureAdapter pictureAdapter;
    /**
     * List bound to the adapter: real paths in order, followed by at most one ADD_PICTURE_TAG at
     * the end. Picker and preview results replace it with the returned list.
     */
    private ArrayList<String> picturePaths;
    private CommonSheetDialog photoSheetDialog;
    private ImageCaptureManager imageCaptureManager;

    /**
     * -1 means no device has been chosen. submitFeedback refuses type 1 while it is -1, and
     * submitRequest sends -1 for every other type.
     */
    private int productId = -1;
    /**
     * Same value as Activity.RESULT_OK. onActivityResult only acts on results that carry it.
     */
    private static final int RESULT_OK = -1;
    /**
     * Request code for the device chooser. onActivityResult reads productId and deviceName from a
     * result with this code.
     */
    public static final int REQUEST_BELONG_DEVICE = 10;

    /**
     * Comma-joined ids of uploaded pictures. It is cleared when a new upload round starts, and
     * kept for a resubmit after a failed submit.
     */
    private String uploadedPictureIds = "";
    /**
     * Message code that onPictureUploaded posts to uploadHandler, with the picture id in obj.
     */
    private static final int MSG_PICTURE_UPLOADED = 1;
    /**
     * Device list taken from the intent extra; it may be null. It is handed to BelongToActivity
     * and passed on to FeedBackActivity after a successful submit.
     */
    private ArrayList deviceList;
    /**
     * Confirmed index 0..4 into the dialog's type array. It changes only when the dialog is
     * confirmed, and the server receives it plus one.
     */
    private int questionType;
    private LinearLayout belongDeviceLayout;
    /**
     * Read from the text fields at each submit and used by submitRequest, also when it runs later
     * from uploadHandler.
     */
    private String suggestionContent;
    private String contactInfo;
    private EditText suggestionEditText;
    private EditText contactEditText;

    /**
     * Set by beforeTextChanged and onTextChanged so that afterTextChanged can find where the newly
     * inserted text begins.
     */
    private int previousTextLength;
    private int cursorPosition;

    /**
     * 跳转
     * @param context
     */
    public static void start(Activity context, ArrayList<DeviceBean> list) {
        // The key "deviceList" must match the one that initView reads back with
        // getSerializableExtra.
        Bundle bundle = new Bundle();
        bundle.putSerializable("deviceList",list);

        AppTools.startForwardActivity(context, FeedbackAddActivity.class,bundle,false);
    }


    /**
     * Number of uploads in the current round that have not yet delivered an id. When it reaches
     * zero, uploadMessageListener submits.
     */
    private int pendingUploadCount;
    /**
     * Raised once per upload round. Each upload callback compares it with the value it captured
     * and is ignored if they differ.
     */
    private int uploadRound;

    @Override
    public int getLayoutId() {
        return R.layout.activity_feedback_add;
    }

    @Override
    public void initView() {
        super.initView();

        setTitle(getString(R.string.suggestion_feedback));
        setupTopBar();
        // The commit text in the top bar is the only entry point to submitFeedback.
        addRightText(getString(R.string.common_setting_commit), p -> submitFeedback());


        questionTypeText = (TextView) findViewById(R.id.tv_question_type);
        LinearLayout belongLayout = (LinearLayout) findViewById(R.id.questionType);
        // Both rows use this activity as their click listener, and onClick picks the action by
        // view id.
        belongLayout.setOnClickListener(this);

        deviceNameText = (TextView) findViewById(R.id.tv_device_name);
        belongDeviceLayout = (LinearLayout) findViewById(R.id.belongDevice);
        belongDeviceLayout.setOnClickListener(this);

        suggestionEditText = (EditText) findViewById(R.id.suggestion_et);
        contactEditText = (EditText) findViewById(R.id.suggestion_contact);

        suggestionEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Length before the edit, used to work out how many characters were inserted.
                previousTextLength = s.length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Start offset of the edit, which is where the inserted text begins.
                cursorPosition = start;
            }

            @Override
            public void afterTextChanged(Editable s) {
                int currentValueLength = s.length();
                // Trims only the newly inserted text so the length is back to
                // MAX_SUGGESTION_LENGTH. Example with a limit of 150: the text had 148 characters
                // and 5 were pasted at position 10, so the length is now 153. excessLength = 3,
                // startDeleteIndex = 153 - 148 - 3 + 10 = 12, and the range 12..15 is deleted.
                // That keeps the first 2 pasted characters.
                if (currentValueLength > MAX_SUGGESTION_LENGTH) {
                    int excessLength = currentValueLength - MAX_SUGGESTION_LENGTH;
                    int startDeleteIndex = currentValueLength - previousTextLength;
                    startDeleteIndex = 0 + startDeleteIndex - excessLength + cursorPosition;
                    Editable editable = s.delete(startDeleteIndex, startDeleteIndex + excessLength);
                    // The text set here is exactly at the limit, so the watcher pass that setText
                    // triggers finds nothing more to trim.
                    suggestionEditText.setText(editable.toString());
                    // Places the cursor where the cut was made, just after the kept part of the
                    // insertion.
                    suggestionEditText.setSelection(startDeleteIndex);
                    ToastUtil.showShortToast(FeedbackAddActivity.this, getString(R.string.common_max_length_limit));
                }
            }
        });

        GridView pictureGridView = (GridView) findViewById(R.id.gv_feedback_picture);
        pictureAdapter = new FeedbackPictureAdapter(context);
        picturePaths = new ArrayList<>();
        // The list starts with only the add tile, so the grid first shows a single add button.
        picturePaths.add(ADD_PICTURE_TAG);
        pictureAdapter.setPictures(picturePaths);
        pictureAdapter.setPictureClickListener(this);
        pictureGridView.setAdapter(pictureAdapter);

        // Null when the extra is missing. onClick treats null the same as an empty list.
        deviceList = (ArrayList) getIntent().getSerializableExtra("deviceList");

        // Holds the path of the photo being taken across the camera round trip. Its state is saved
        // and restored with the activity.
        imageCaptureManager = new ImageCaptureManager(context);
    }

    /**
     * 提交反馈
     */
    private void submitFeedback() {
        suggestionContent = suggestionEditText.getText().toString().trim();
        contactInfo = contactEditText.getText().toString().trim();
        // Checked after trimming, so text made only of spaces counts as empty and blocks the
        // submit.
        if (TextUtils.isEmpty(suggestionContent)) {
            CommonToast.showToast(FeedbackAddActivity.this,getResources().getString(R.string.suggestion_question_input));
            return;
        }

         if(!TextUtils.isEmpty(contactInfo)){//联系方式可以不填，填写了验证一下格式
             // Accepts 11 digits: a three-digit prefix from the listed set followed by eight
             // digits. For example, 13812345678 matches 13[0-9] and then 12345678.
             boolean mPhoneNumberCorrect = contactInfo.matches("^((17[0-9])|(13[0-9])|(15" +
                 "[0-3,5-9])|(18[0-9])|(199)|(198)|(166)|(145)|(147))\\d{8}$");
             boolean mEmailCorrect = contactInfo.matches("^[0-9a-zA-Z][_.0-9a-zA-Z-]{0,43}@" +
                 "([0-9a-zA-Z][0-9a-zA-Z-]{0,30}[0-9a-zA-Z].){1,4}[a-zA-Z]{2,4}$");
             // The contact is rejected only when it fails both patterns.
             if(!mPhoneNumberCorrect && !mEmailCorrect){
                 CommonToast.showToast(FeedbackAddActivity.this,getResources().getString(R.string.common_account_format_wrong));
                 return;
             }
         }
        // A device is required only for question type 1, the hardware option.
        if(questionType == 1 && productId == -1){
            CommonToast.showMessage(this,getString(R.string.common_setting_please_choose));
            return;
        }
        if(!NetworkUtil.isNetworkAvailable(this)){
            CommonToast.showToast(FeedbackAddActivity.this,getString(R.string.cb_no_network));
            return;
        }
        showLoading(getString(R.string.common_setting_submit_now));
        // Works on a copy so that the displayed list keeps its add tile. remove drops the single
        // placeholder, if there is one.
        ArrayList<String> uploadePath = new ArrayList<>(picturePaths);
        if(uploadePath.contains(ADD_PICTURE_TAG)){
            uploadePath.remove(ADD_PICTURE_TAG);
        }

        // A new round starts only when the last submit did not fail. After a failure,
        // submitEnabled is false and the ids from the earlier round are sent again without
        // uploading. Example: two pictures give pendingUploadCount 2 and an empty id string.
        if (submitEnabled && uploadePath.size() > 0) {
            pendingUploadCount = uploadePath.size();
            uploadRound++;
            uploadedPictureIds = "";
            for (String s : uploadePath) {
                uploadPicture(s);
            }
        } else {
            submitRequest();
        }
    }

    private void submitRequest() {
        // The device id is sent only for type 1. The type is sent one-based, so confirmed types
        // 0..4 become 1..5.
        FeedbackApi.getInstance().addFeedback(contactInfo,suggestionContent,questionType==1?
               productId : -1,questionType+1, uploadedPictureIds)
                .subscribe(this::onSubmitSuccess, this::onSubmitFailed);

    }

    private void onSubmitSuccess(ApiResult apiResult) {
        // Sets submitEnabled back to true so that a later submit would upload afresh.
        submitEnabled  = true;
        hideLoading();
           Intent intent = new Intent(this, FeedBackActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("deviceList",  deviceList);
                intent.putExtras(bundle);
                // FLAG_ACTIVITY_CLEAR_TOP brings back an existing FeedBackActivity and removes
                // what sits above it; finish then closes this screen as well.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
    }

    private void onSubmitFailed(Throwable throwable) {
        // Marks the uploaded ids as reusable, so the next submit sends them again without
        // uploading.
        submitEnabled = false;
        CommonToast.showToast(FeedbackAddActivity.this, getString(R.string.common_setting_submit_fail));
        hideLoading();
    }


    private void uploadPicture(String filePath) {
         // Uploads a compressed copy whose path BitmapUtil returns, not the original file.
         File file = new File(BitmapUtil.compressImage(filePath, 50));
         // Captures the current round. A response that arrives after a newer round has started is
         // dropped, so it cannot lower the new round's counter.
         final int round = uploadRound;
         FeedbackApi.getInstance().uploadFile(file, null)
             .subscribe(r -> { if (round == uploadRound) onPictureUploaded(r); },
                     t -> { if (round == uploadRound) onPictureUploadFailed(t); });
     }

    private void onPictureUploaded(ApiResult apiResult) {
        // Only the first entry of the picture list is used. A result with no data or no list is
        // handled as an upload failure.
        if(null != apiResult.getData() && null != ((FeedbackPicUploadBean)apiResult.getData()).getPictureList()) {
            String id = ((FeedbackPicUploadBean)apiResult.getData()).getPictureList().get(0).getId();
            Message message = new Message();
            message.what = MSG_PICTURE_UPLOADED;
            message.obj = id;
            // The counter and the id string are changed only inside the handler's message
            // processing, one message at a time, not in the upload callback itself.
            uploadHandler.sendMessage(message);
        } else {
            onPictureUploadFailed(null);
        }
    }

    private void onPictureUploadFailed(Throwable throwable) {
        // pendingUploadCount is not reset here, so this round never reaches zero and never
        // submits. A new submit starts a fresh round.
        hideLoading();
        CommonToast.showToast(FeedbackAddActivity.this, getString(R.string.common_setting_picture_upload_fail));
    }

    private HandlerUtil.MessageListener uploadMessageListener = new HandlerUtil.MessageListener() {
        @Override
        public void onMessage(Message message) {
            switch (message.what) {
                case MSG_PICTURE_UPLOADED:
                    pendingUploadCount--;
                    String pictureId = (String) message.obj;
                    // Ids are joined in the order they arrive, not in the order of the picture
                    // list.
                    uploadedPictureIds += pictureId + ",";
                    if (pendingUploadCount == 0) {
                        // Drops the trailing comma. Example: ids 7 and 9 arrive, giving "7,9," and
                        // then "7,9".
                        uploadedPictureIds = uploadedPictureIds.substring(0, uploadedPictureIds.length() - 1);
                        submitRequest();
                    }
                    break;
            }
        }
    };

    private HandlerUtil.StaticHandler uploadHandler = new HandlerUtil.StaticHandler(uploadMessageListener);


    /**
     * Cleared only by onSubmitFailed and set again only by onSubmitSuccess.
     */
    private boolean submitEnabled = true;
    /**
     * Radio choice that is still pending while the dialog is open. It is copied to questionType
     * only when the dialog is confirmed.
     */
    private int selectedQuestionType = 0;
    /**
     * Used by the suggestion watcher. It is an instance field read from the anonymous TextWatcher.
     */
    private int MAX_SUGGESTION_LENGTH = 150;
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.questionType){
            showQuestionTypeDialog();
        }else if(v.getId() == R.id.belongDevice){
            // Opening the chooser is refused when there are no devices to choose from.
            if(deviceList == null || deviceList.size() == 0){
                CommonToast.showToast(this,getString(R.string.common_setting_no_devicelist));
                return;
            }
            // Passes the current productId to the chooser together with the device list.
            BelongToActivity.start(this,deviceList,productId);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results that carry RESULT_OK are handled, so a cancelled screen leaves the pictures
        // and the device unchanged.
        if (resultCode == RESULT_OK) {
            ArrayList<String> resultPhotos = null;
            switch (requestCode) {
                case REQUEST_BELONG_DEVICE:
                    // Becomes -1 again if the extra is missing, which blocks a type 1 submit.
                    productId = data.getIntExtra("productId", -1);
                    String deviceName = data.getStringExtra("deviceName");
                    deviceNameText.setText(deviceName);
                    break;
                case REQUEST_PREVIEW_PICTURE:
                    // Preview returns the paths that remain after any removals. Example: two
                    // remain, the add tile is appended, and three entries are shown.
                    resultPhotos = data.getStringArrayListExtra("preview_result");
                    if (resultPhotos.size() < MAX_PICTURE_COUNT) {
                        resultPhotos.add(ADD_PICTURE_TAG);
                    }
                    picturePaths = resultPhotos;
                    pictureAdapter.setPictures(resultPhotos);
                    break;

                case REQUEST_SELECT_PICTURE:

                    // Picker returns the full selection, not only the new pictures, so it replaces
                    // the list.
                    resultPhotos = data.getStringArrayListExtra("select_result");
                    if (resultPhotos.size() < MAX_PICTURE_COUNT) {
                        resultPhotos.add(ADD_PICTURE_TAG);
                    }
                    picturePaths = resultPhotos;
                    pictureAdapter.setPictures(resultPhotos);
                    break;
                case REQUEST_TAKE_PHOTO:
                    // Replaces the add tile with the new photo and then re-adds the tile if there
                    // is room. Example: [a, tile] becomes [a, photo], and since 2 < 3 it becomes
                    // [a, photo, tile].
                    if (imageCaptureManager.getCurrentPhotoPath() != null) {
                        // imageCaptureManager also handles adding the photo to the gallery.
                        imageCaptureManager.galleryAddPic();
                        picturePaths.remove(ADD_PICTURE_TAG);
                        picturePaths.add(imageCaptureManager.getCurrentPhotoPath());
                    }
                    if (picturePaths.size() < MAX_PICTURE_COUNT) {
                        picturePaths.add(ADD_PICTURE_TAG);
                    }

                    pictureAdapter.setPictures(picturePaths);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 问题类型选中
     * @param flag
     * @param radioGroup
     */
    private void checkQuestionTypeRadio(int flag,RadioGroup radioGroup){
        // Maps the confirmed index to its radio button. A value outside 0..4 leaves the group
        // unchecked.
        switch(flag){
            case 0:
                radioGroup.check(R.id.type0);
                break;
            case 1:
                radioGroup.check(R.id.type1);
                break;
            case 2:
                radioGroup.check(R.id.type2);
                break;
            case 3:
                radioGroup.check(R.id.type3);
                break;
            case 4:
                radioGroup.check(R.id.type4);
                break;
        }
    }

    private void showQuestionTypeDialog(){
        CommonBottomDialog questionTypeDialog = new CommonBottomDialog(this);
        // Array order matches the radio indices 0..4, and onQuestionTypeConfirmed uses
        // selectedQuestionType as its index.
        String[] TypeArray = {getString(R.string.common_setting_suggestion_desc),
                        getString(R.string.common_setting_hardware_device),
                        getString(R.string.common_setting_network_rel),
                        getString(R.string.common_setting_suggestion_),
                        getString(R.string.common_setting_others) + "     "};

        View dialogView = View.inflate(this, R.layout.pop_feedback_question_type,null);
        View cancelView = dialogView.findViewById(R.id.tv_cancel);
        // Radio changes already showed or hid the device row. Cancel sets that row back to match
        // the confirmed type before the dialog closes.
        cancelView.setOnClickListener(v -> {belongDeviceLayout.setVisibility(questionType == 1 ? View.VISIBLE : View.GONE);
            onQuestionTypeCancel(questionTypeDialog,v);});

        View confirmView = dialogView.findViewById(R.id.tv_confirm);
        confirmView.setOnClickListener(v -> {onQuestionTypeConfirmed(TypeArray,questionTypeDialog,v);});

        RadioGroup radioGroup = (RadioGroup) dialogView.findViewById(R.id.rg_type);
        // Starts the pending choice from the confirmed type, so confirming without a change keeps
        // it.
        selectedQuestionType = this.questionType;
        // The radio is checked before the listener is attached, so this initial check does not run
        // onQuestionTypeChanged.
        checkQuestionTypeRadio(this.questionType,radioGroup);
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {onQuestionTypeChanged(group,checkedId);});

        questionTypeDialog.setContentView(dialogView);
        questionTypeDialog.show();
    }

    static void onQuestionTypeCancel(CommonBottomDialog dialog,View view){
        dialog.dismiss();
    }


    private void onQuestionTypeConfirmed(String[] questionTypeArray,CommonBottomDialog dialog, View view){
        // Copies the pending choice only here. This is what makes a cancelled dialog leave
        // questionType as it was.
        questionType = selectedQuestionType;
        questionTypeText.setText("");
        questionTypeText.setText(questionTypeArray[selectedQuestionType]);

        dialog.dismiss();
    }

    private void onQuestionTypeChanged(RadioGroup group, int checkedId){


        // Each choice updates the pending index at once and shows the device row only for type 1,
        // while the dialog is still open.
        if(checkedId == R.id.type0){
            selectedQuestionType = 0;
            belongDeviceLayout.setVisibility(View.GONE);
        }else if(checkedId == R.id.type1){
            selectedQuestionType = 1;
            belongDeviceLayout.setVisibility(View.VISIBLE);
        }else if(checkedId == R.id.type2){
            selectedQuestionType = 2;
            belongDeviceLayout.setVisibility(View.GONE);
        }else if(checkedId == R.id.type3){
            selectedQuestionType = 3;
            belongDeviceLayout.setVisibility(View.GONE);
        }else if(checkedId == R.id.type4) {
            selectedQuestionType = 4;
            belongDeviceLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPictureClick(View view, String path, int position) {
        // The placeholder tile opens the source sheet. A real picture opens the preview at the
        // tapped position, with the whole list.
        if (ADD_PICTURE_TAG.equals(path)) {
            showPictureSheet();
        } else {
            Intent intent = new Intent(context, PhotoPreviewActivity.class);
            intent.putStringArrayListExtra("extra_photos", picturePaths);
            intent.putExtra("extra_current_item", position);
            startActivityForResult(intent, REQUEST_PREVIEW_PICTURE);
        }
    }

    private void showPictureSheet() {
        // The sheet is built once and reused. Item 0 is the camera and item 1 is the album.
        if (photoSheetDialog == null) {
            photoSheetDialog = new CommonSheetDialog(context);
            photoSheetDialog.setCancelText(context.getString(R.string.btn_cancel));
            photoSheetDialog.setItems(context.getString(R.string.uploadHeader_fromCamera), context.getString(R.string.uploadHeader_fromAlbert));
            photoSheetDialog.setOnSheetItemClick(new CommonSheetDialog.OnSheetItemClick() {
                @Override
                public void onItemClick(int position) {
                    switch (position) {
                        case 0:
                            requestCameraPermission();
                            break;
                        case 1:
                            requestStoragePermission();
                            break;
                    }
                }

                @Override
                public void onCancel() {
                    photoSheetDialog.dismiss();
                }
            });
        }
        photoSheetDialog.show();
    }

    private void requestCameraPermission() {
        // From Android 6.0, camera and storage write permissions are requested at runtime. Earlier
        // versions grant them at install, so the camera opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            RxPermissions.getInstance(AppDelegate.getAppContext())
                    .request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(this::onCameraPermissionResult);
        } else {
            openCamera();
        }
    }

    private void onCameraPermissionResult(Boolean isGranted){
        // Gets the Boolean that the permission request emits. The camera opens only when it is
        // true.
        if (isGranted) {
            openCamera();
        } else {
            // Permission Denied
            CommonToast.showToastById(context, R.string.common_msg_no_camera);
        }
    }


    private void openCamera() {
        try {
            // getTakePictureIntent can throw IOException. That case is reported with the same
            // no-camera message shown when permission is denied.
            Intent intent = imageCaptureManager.getTakePictureIntent();
            startActivityForResult(intent, REQUEST_TAKE_PHOTO);
        } catch (IOException e) {
            Toast.makeText(context, R.string.common_msg_no_camera, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    private void requestStoragePermission() {
        // On Android 6.0 and later, read access to storage is requested at runtime before the
        // picker opens.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            RxPermissions.getInstance(AppDelegate.getAppContext())
                    .request(Manifest.permission.READ_EXTERNAL_STORAGE)
                    .subscribe(this::onStoragePermissionResult);
        }else{
            openPhotoPicker();
        }

    }

    private void onStoragePermissionResult(Boolean isGranted) {

        if(isGranted){
            openPhotoPicker();
        }else{
            CommonToast.showToastById(context, R.string.common_msg_no_external);
        }
    }

    private void openPhotoPicker() {
        Intent intent = new Intent(context, PhotoPickerActivity.class);
        // Multi-select, capped at MAX_PICTURE_COUNT. The current paths are passed as the default
        // selection, and the result replaces picturePaths.
        intent.putExtra("select_count_mode", PhotoPickerActivity.MODE_MULTI);
        intent.putExtra("max_select_count", MAX_PICTURE_COUNT);
        intent.putStringArrayListExtra("default_result", picturePaths);
        startActivityForResult(intent, REQUEST_SELECT_PICTURE);
    }



    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the capture manager's state in the bundle, so the REQUEST_TAKE_PHOTO handling can
        // still read getCurrentPhotoPath if the activity is recreated while the camera is open.
        imageCaptureManager.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restores that capture state before the base class restores the views.
        imageCaptureManager.onRestoreInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }
}
