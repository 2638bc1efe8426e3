/*
 * Checks the shared UI widgets on a Robolectric activity the way a screen uses them: building each
 * one, clicking its views by resource id and reading texts back. Callback results go into got as
 * strings, and each test compares got as a whole list, so the order of the clicks is part of what
 * is checked. The first test covers the dialogs; the second covers bars, tabs, banner, search,
 * switch, toast and empty views, with native graphics so the switch's drawing can be read back as
 * pixels.
 */
package com.calsalio.ui.sdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsalio.ui.sdk.avloading.EmptyView;
import com.calsalio.ui.sdk.nulldataview.CommonNullDataView;
import com.calsalio.ui.sdk.nulldataview.NullDataViewListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The common dialogs, bars and views of com.calsalio.ui.sdk, each driven the way a screen
 * drives it.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonUiJobTest {

    private Activity activity;
    private final List<String> got = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Reads the text of the view with the given id under root; throws ClassCastException if that
     * view is not a TextView.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void dialogsShowWhatTheyAreGivenAndReturnTheChoice() {
        // confirm: the edit type hands back what was typed; the message type shows its texts
        CommonDialog edit = new CommonDialog.Builder(activity).setDialogType(CommonDialog.DialogType.OnlyEditText)
                .setEditText("Kitchen").setCallBack(new BaseAbstractDialog.CommonDialogCallBack() {
                    @Override
                    public void onConfirmClick(String... args) {
                        got.add("confirm " + Arrays.toString(args));
                    }

                    @Override
                    public void onCancelClick() {
                        got.add("cancel");
                    }
                }).build();
        // Confirming the edit dialog passes the typed text as args, giving "confirm [Kitchen]",
        // and closes the dialog.
        edit.show();
        edit.findViewById(R.id.tv_common_dialog_confirm).performClick();
        assertFalse(edit.isShowing());
        // Reuses the edit dialog's callBack field, so this dialog's cancel click adds "cancel" to
        // got.
        CommonDialog ask = new CommonDialog.Builder(activity).setTitle("Unbind?").setMessage("It leaves the list")
                .setCancelText("No").setCallBack(edit.callBack).build();
        ask.show();
        // Texts are read through the window's decor view, which holds the dialog's content.
        assertEquals("Unbind?|It leaves the list|No", text(ask.getWindow().getDecorView(), R.id.common_dialog_title) + "|"
                + text(ask.getWindow().getDecorView(), R.id.common_dialog_message) + "|"
                + text(ask.getWindow().getDecorView(), R.id.tv_common_dialog_cancel));
        ask.findViewById(R.id.tv_common_dialog_cancel).performClick();

        // bottom menu: rows, dividers, then the cancel row
        CommonBottomDialog bottom = new CommonBottomDialog(activity, Arrays.asList("Camera", "Album"));
        bottom.setmClickMenuListener(new CommonBottomDialog.ClickMenuListener() {
            @Override
            public void onMenuItemClick(TextView v, int position) {
                got.add("bottom " + position + " " + v.getText());
            }
        });
        bottom.show();
        // The menu is the first child of the content container; child 2 is "Album" because a
        // divider sits at index 1 between the rows, so the callback reports position 1.
        ViewGroup menu = (ViewGroup) ((ViewGroup) bottom.findViewById(R.id.common_dialog_content_container)).getChildAt(0);
        menu.getChildAt(2).performClick();
        assertFalse(bottom.isShowing());

        // sheet
        CommonSheetDialog sheet = new CommonSheetDialog(activity);
        sheet.setItems("Share", "Delete");
        sheet.setCancelText("Close");
        sheet.setOnSheetItemClick(new CommonSheetDialog.OnSheetItemClick() {
            @Override
            public void onItemClick(int position) {
                got.add("sheet " + position);
            }

            @Override
            public void onCancel() {
                got.add("sheet cancel");
            }
        });
        sheet.show();
        LinearLayout rows = (LinearLayout) sheet.findViewById(R.id.common_dialog_sheet_content);
        // Row 1 of the sheet holds "Delete", and clicking it reports position 1.
        assertEquals("Delete", text(rows.getChildAt(1), R.id.common_dialog_sheet_text));
        rows.getChildAt(1).performClick();
        // The sheet is shown again before its cancel button is clicked.
        sheet.show();
        sheet.findViewById(R.id.common_dialog_sheet_cancel).performClick();

        // date and time wheels
        CommonDateDialog date = new CommonDateDialog(activity, 2000, 2, 29);
        date.setCallBack(new CommonDateDialog.onDateSelectCallBack() {
            @Override
            public void onDateSelected(int year, int month, int day) {
                got.add("date " + year + "-" + month + "-" + day);
            }

            @Override
            public void onRepeatChanged(boolean isRepeat) {
            }

            @Override
            public void onEveryDayChanged(boolean everyDay) {
            }
        });
        date.show();
        // The right-hand wheel button confirms the date and closes the dialog.
        date.findViewById(R.id.base_wheel_view_btn_right).performClick();
        assertFalse(date.isShowing());
        CommonTimeDialog time = new CommonTimeDialog(activity);
        time.setHour(7);
        time.setMinute(30);
        time.setTimeSelectCallBack(new CommonTimeDialog.onTimeSelectCallBack() {
            @Override
            public void onTimeSelected(int hour, int min) {
                got.add("time " + hour + ":" + min);
            }

            @Override
            public void onRepeatChanged(boolean isRepeat) {
                got.add("repeat " + isRepeat);
            }

            @Override
            public void onEveryDayChanged(boolean isEveryDay) {
            }
        });
        time.show();
        // The bottom row is made visible so its repeat item can be clicked; that click reports
        // true before the confirm reports 7:30, which fixes their order in got.
        time.setBottomViewVisible(true);
        time.findViewById(R.id.base_wheel_view_bottom_repeat).performClick();
        time.findViewById(R.id.base_wheel_view_btn_right).performClick();

        assertEquals(Arrays.asList("confirm [Kitchen]", "cancel", "bottom 1 Album", "sheet 1", "sheet cancel",
                "date 2000-2-29", "repeat true", "time 7:30"), got);

        // loading and progress: shown until dismissed, indicator running meanwhile
        CommonLoadingDialog loading = new CommonLoadingDialog(activity);
        loading.show();
        View indicator = loading.findViewById(R.id.loading_animation);
        assertTrue(loading.isShowing() && indicator.getVisibility() == View.VISIBLE);
        loading.dismiss();
        // After dismiss the indicator must be hidden as well as the dialog.
        assertFalse(loading.isShowing() || indicator.getVisibility() == View.VISIBLE);
        CommonProgressDialog progress = new CommonProgressDialog(activity);
        progress.showWithMessage("Saving");
        assertEquals("Saving", text(progress.getWindow().getDecorView(), R.id.process_loading_view_text));
        progress.dismiss();
        // A null message falls back to the cb_loading string.
        progress.showWithMessage(null);
        assertEquals(activity.getString(R.string.cb_loading), text(progress.getWindow().getDecorView(), R.id.process_loading_view_text));
    }

    /**
     * Native graphics mode makes draw produce real pixels, which thumbCentre reads.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void barsBannerSearchSwitchToastAndEmptyViews() {
        // top bar: title, right button, back closes the screen
        CommonTopBar bar = new CommonTopBar(activity);
        bar.setTitle("Settings");
        bar.setRightText("Save", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                got.add("save");
            }
        });
        assertEquals("Settings", text(bar, R.id.ui_top_bar_title));
        bar.findViewById(R.id.ui_top_bar_right_text).performClick();
        // The back button finishes the host activity, which isFinishing then reports.
        bar.findViewById(R.id.ui_top_bar_back).performClick();
        assertTrue(activity.isFinishing());

        // tab bars
        AttributeSet tabAttrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.tab_view_backgroundcolor, "@color/color29")
                .addAttribute(R.attr.tab_text_color, "@color/color1").build();
        // Built with the background and text colour attributes a layout would give it.
        CommonBottomTabBar bottomTabs = new CommonBottomTabBar(activity, tabAttrs);
        bottomTabs.setOnTabBarItemClick(new CommonBottomTabBar.OnTabBarItemClick() {
            @Override
            public void onItemSelected(CommonBottomTabBar tabBar, int index) {
                got.add("bottom tab " + index);
            }
        });
        // setItems selects the first item and reports it, so got gets "bottom tab 0" before the
        // click's "bottom tab 1"; item 1's count of 3 is shown as "3".
        bottomTabs.setItems(Arrays.asList(new CommonBottomTabBar.TabBarItem(R.drawable.ui_item_icon, "Home", 0, true),
                new CommonBottomTabBar.TabBarItem(R.drawable.ui_item_icon, "Me", 3, true)));
        ViewGroup bottomItems = (ViewGroup) bottomTabs.findViewById(R.id.common_tab_bar_content);
        assertEquals("3", text(bottomItems.getChildAt(1), R.id.common_tab_bar_item_count));
        bottomItems.getChildAt(1).performClick();
        assertTrue(bottomItems.getChildAt(1).isSelected() && !bottomItems.getChildAt(0).isSelected());

        CommonTopTabBar topTabs = new CommonTopTabBar(activity);
        // The tab views sit inside the bar's first child, so that child's child 2 is "Month" and
        // the callback reports 2.
        topTabs.setData(Arrays.asList("Day", "Week", "Month"));
        topTabs.setCallBack(new BaseTabBar.OnTabBarItemClick() {
            @Override
            public void onTabItemClick(int position) {
                got.add("top tab " + position);
            }
        });
        ((ViewGroup) topTabs.getChildAt(0)).getChildAt(2).performClick();

        CommonSegmentTabBar segment = new CommonSegmentTabBar(activity);
        segment.setData(Arrays.asList("Inside", "Outside"));
        // The first segment starts selected; clicking the second moves the selection over.
        assertTrue(segment.getChildAt(0).isSelected());
        segment.getChildAt(1).performClick();
        assertTrue(segment.getChildAt(1).isSelected() && !segment.getChildAt(0).isSelected());

        // banner: one indicator dot a page
        CommonBanner banner = new CommonBanner(activity);
        banner.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        // The indicator's first child holds one dot per page, three for the adapter's count of 3.
        ViewGroup indicator = (ViewGroup) banner.findViewById(R.id.common_banner_indicator);
        assertEquals(View.VISIBLE, indicator.getVisibility());
        assertEquals(3, ((ViewGroup) indicator.getChildAt(0)).getChildCount());

        // search: typed text reaches the callback, cancel clears it
        CommonSearchView search = new CommonSearchView(activity);
        // Typing "rice" reports "search rice" and shows the delete icon; cancel clears the field,
        // which reports once more with empty text, seen as "search ".
        search.setCommonSearchViewCallBack(new CommonSearchView.CommonSearchViewCallBack() {
            @Override
            public void onTextChanged2(CharSequence cs) {
                got.add("search " + cs);
            }
        });
        ((EditText) search.findViewById(R.id.search_edit)).setText("rice");
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_delete).getVisibility());
        search.findViewById(R.id.search_cancel).performClick();
        assertEquals("", search.getEidttableText());

        assertEquals(Arrays.asList("save", "bottom tab 0", "bottom tab 1", "top tab 2", "search rice", "search "), got);

        // switch: a tap turns it on, and the thumb is drawn in the on colour
        AttributeSet switchAttrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.common_switch_slide_on, "#FF0000FF")
                .addAttribute(R.attr.common_switch_slide_off, "#FFFF0000").build();
        // Measured and laid out at exactly 300 by 120 so it draws into the same-size bitmap that
        // thumbCentre creates.
        CommonSwitchView sw = new CommonSwitchView(activity, switchAttrs);
        sw.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY));
        sw.layout(0, 0, 300, 120);
        // While off, the pixel at (60, 60) is 0, fully transparent in ARGB.
        assertEquals(0, thumbCentre(sw));
        long now = SystemClock.uptimeMillis();
        // A down and an up 2 px apart within 50 ms make a tap at (60, 60), after which that pixel
        // must be the on colour 0xFF0000FF from the attributes.
        sw.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 60, 60, 0));
        sw.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 62, 60, 0));
        assertEquals(0xFF0000FF, thumbCentre(sw));

        // toast: the same text twice in a row shows once
        CommonToast.showToast(activity, "Saved");
        CommonToast.showToast(activity, "Saved");
        assertEquals(1, ShadowToast.shownToastCount());
        // The toast uses a custom view that holds a toast_text TextView.
        assertEquals("Saved", text(ShadowToast.getLatestToast().getView(), R.id.toast_text));

        // empty views
        View list = new View(activity);
        // Setting a target leaves the view loading; showEmpty hides the target and shows this
        // view, and showContent swaps them back.
        EmptyView empty = new EmptyView(activity, Robolectric.buildAttributeSet().build());
        empty.setTargetView(list);
        assertTrue(empty.isLoading());
        empty.showEmpty();
        assertTrue(list.getVisibility() == View.GONE && empty.getVisibility() == View.VISIBLE && !empty.isLoading());
        empty.showContent();
        assertTrue(list.getVisibility() == View.VISIBLE && empty.getVisibility() == View.GONE);
        CommonNullDataView nullData = new CommonNullDataView(activity);
        nullData.showHint("Nothing yet");
        nullData.setNullDataViewListener(new NullDataViewListener() {
            @Override
            public void onHintClicked() {
                got.add("hint");
            }
        });
        // The hint click reaches the listener set after showHint, so "hint" is the last entry in
        // got.
        nullData.findViewById(R.id.tv_common_empty_hint).performClick();
        assertEquals("Nothing yet", text(nullData, R.id.tv_common_empty_hint));
        assertEquals("hint", got.get(got.size() - 1));
    }

    /**
     * Draws the view into a 300 by 120 ARGB_8888 bitmap and returns the pixel at (60, 60), the
     * point the switch test touches.
     */
    private static int thumbCentre(View view) {
        Bitmap bitmap = Bitmap.createBitmap(300, 120, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(60, 60);
    }
}
