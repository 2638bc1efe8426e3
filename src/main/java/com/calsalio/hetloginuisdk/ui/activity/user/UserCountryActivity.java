/*
 * Shows a country list handed over by the caller and returns the one the user taps. start packs
 * the list into the intent as a serializable extra; initData reads it back, fills the adapter and
 * gives the sidebar the adapter's sections. Touching a sidebar section scrolls its first item to
 * the top, showing the section title in the floating label for text sections and hiding the label
 * for image sections. Tapping a row sets the chosen bean as the result and closes the screen.
 */
package com.calsalio.hetloginuisdk.ui.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calsalio.hetloginbizsdk.bean.UserCountryBean;
import com.calsalio.hetloginuisdk.R;
import com.calsalio.hetloginuisdk.adapter.UserCountryAdapter;
import com.calsalio.hetloginuisdk.base.GeneralBaseActivity;
import com.calsalio.hetloginuisdk.ui.dialog.UserCityDialog;
import com.calsalio.hetloginuisdk.ui.sections.EasyImageSection;
import com.calsalio.hetloginuisdk.ui.sections.EasySection;
import com.calsalio.hetloginuisdk.ui.widget.EasyRecyclerViewSidebar;
import com.calsalio.recyclerview.recycler.BaseRecyclerViewAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 国家列表
 */

public class UserCountryActivity extends GeneralBaseActivity implements EasyRecyclerViewSidebar.OnTouchSectionListener {

    RecyclerView recyclerView;
    EasyRecyclerViewSidebar sidebar;
    TextView floatingSectionView;

    UserCountryAdapter adapter;
    LinearLayoutManager layoutManager;
    private final String cityDialogName = UserCityDialog.class.getName();
    /**
     * Starts empty and is replaced in initData by the list from the intent extra.
     */
    private List<UserCountryBean> countries = new ArrayList<>();


    /**
     * The list is cast to Serializable, so the caller must pass a serializable List such as
     * ArrayList. The choice comes back through onActivityResult with the given requestCode.
     */
    public static void start(Activity activity, int requestCode, List<UserCountryBean> countryBeans) {
        Intent intent = new Intent(activity, UserCountryActivity.class);
        intent.putExtra("country_list", (Serializable) countryBeans);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_country_list;
    }

    @Override
    public void initView() {
        super.initView();
        setTopBarTitle(getString(R.string.user_info_location_state));
        initTopBar();

        recyclerView = (RecyclerView) findViewById(R.id.rv_country_list);
        sidebar = (EasyRecyclerViewSidebar) findViewById(R.id.sidebar_country);
        floatingSectionView = (TextView) findViewById(R.id.tv_section_floating);
        // This container, not floatingSectionView, is the view handed to the sidebar as its float
        // view.
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_country);

        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        adapter = new UserCountryAdapter(this);
        recyclerView.setAdapter(adapter);

        sidebar.setFloatView(layout);
        sidebar.setOnTouchSectionListener(this);

        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<UserCountryBean>() {
            @Override
            public void onItemClick(View view, UserCountryBean item, int position) {
                selectCountry(view, item, position);
            }

            public void selectCountry(View view, UserCountryBean item, int position) {
                Intent intent = new Intent();
                intent.putExtra("UserCountryBean", item);
                // Result code 0 is the value of Activity.RESULT_CANCELED, so the caller should
                // check for the "UserCountryBean" extra rather than for RESULT_OK.
                setResult(0, intent);
                finish();
            }
        });
    }


    @Override
    public void initData() {
        super.initData();

        // Reads the list under the same "country_list" key that start writes. setSections follows
        // setListAll because the sections are taken from the adapter after it receives the list.
        countries = (List<UserCountryBean>) getIntent().getSerializableExtra("country_list");

        adapter.setListAll(countries);
        sidebar.setSections(adapter.getSections());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }


    @Override
    public void onTouchImageSection(int sectionIndex, EasyImageSection section) {
        // The floating label is hidden for image sections; only onTouchSection shows it with a
        // title.
        floatingSectionView.setVisibility(View.INVISIBLE);
        // The adapter maps the section index to that section's first list position.
        scrollToPosition(adapter.getPositionForSection(sectionIndex));
    }

    @Override
    public void onTouchSection(int sectionIndex, EasySection section) {
        floatingSectionView.setVisibility(View.VISIBLE);
        floatingSectionView.setText(section.title);
        scrollToPosition(adapter.getPositionForSection(sectionIndex));
    }

    private void scrollToPosition(int position) {
        // Offset 0 puts the target item at the top edge of the list rather than merely scrolling
        // it into view.
        layoutManager.scrollToPositionWithOffset(position, 0);
    }

}
