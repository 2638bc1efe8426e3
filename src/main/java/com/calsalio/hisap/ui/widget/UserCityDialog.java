/*
 * Builds a wheel picker for province, city and area, either from a bundled JSON resource with
 * three linked wheels or from a caller's province list with a single wheel. Parsing fills a
 * province list plus maps from province to cities and from city to areas, and the wheels read
 * these by name. Each wheel change runs a chain, province to city to area, that resets the lower
 * wheels to their first entry and refreshes the current names. Confirm passes the current names to
 * the registered callback and dismisses; cancel only dismisses.
 */
package com.calsalio.hisap.ui.widget;

import android.content.Context;
import android.view.View;

import com.calsalio.hisap.R;
import com.calsalio.log.Logc;
import com.calsalio.ui.sdk.BaseWheelViewDialog;
import com.calsalio.ui.sdk.wheelview.OnWheelChangedListener;
import com.calsalio.ui.sdk.wheelview.SimpleWheelViewAdapter;
import com.calsalio.ui.sdk.wheelview.WheelView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户城市选择对话框
 */

public class UserCityDialog extends BaseWheelViewDialog implements OnWheelChangedListener {
    private final String TAG = UserCityDialog.class.getName();

    private String mCurrentProviceName;
    private String mCurrentCityName;
    private String mCurrentAreaName;
    private List<String> mProvinceDatas = new ArrayList<String>();
    /**
     * Keyed by province name; a province whose entry lacks a city array gets no key here.
     */
    private Map<String, List<String>> mCitisDatasMap = new HashMap<String, List<String>>();
    /**
     * Keyed by city name alone, so when two provinces share a city name the areas parsed later
     * replace the earlier ones.
     */
    private Map<String, List<String>> mAreaDatasMap = new HashMap<String, List<String>>();

    /**
     * 0 selects the three-wheel province, city and area mode; 1 selects the province-only mode.
     */
    private int type = 0;

    /**
     * 带有省市区的选择弹出框
     *
     * @param context
     */
    public UserCityDialog(Context context) {
        super(context);
        type = 0;
        // Parsing must finish before initUserCityDialog, because setting up the wheels reads the
        // parsed list and maps.
        initCityDatas(initJsonData(context, R.raw.het_city));
        initUserCityDialog();
    }

    /**
     * 只有省份的选择框
     *
     * @param context
     * @param provinceNames
     */
    public UserCityDialog(Context context, List<String> provinceNames) {
        super(context);
        type = 1;
        // The caller's list becomes the wheel data directly; the city and area maps stay empty in
        // this mode.
        mProvinceDatas = provinceNames;
        initUserCityDialog();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onCancelClick() {
        dismiss();
    }

    @Override
    protected void onConfirmClick() {
        // In type 1, city and area are null because they are never set.
        if (onCitySelectCallBack != null) {
            // The names are whatever the last wheel change left; in type 0 a city with no areas
            // gives an empty area string, while a failed city lookup gives a null city.
            onCitySelectCallBack.onCityClick(mCurrentProviceName, mCurrentCityName, mCurrentAreaName);
        }
        dismiss();
    }

    @Override
    protected void onRepeatClick() {
    }

    @Override
    protected void onEveryDayClick() {
    }

    /**
     * 读取原始资源并解析为Json对象
     */
    private JSONObject initJsonData(Context context, int resId) {
        // Lines are rejoined with "\r\n" between them and none before the first, so lines "{" and
        // "}" become "{\r\n}". An empty resource returns null without parsing, and read or parse
        // errors are logged and also return null.
        JSONObject dataJson = null;
        StringBuilder stringBuilder = new StringBuilder("");
        Charset charset = Charset.forName("UTF-8");
        InputStream inputStream = null;
        BufferedReader reader = null;
        try {
            inputStream = context.getResources()
                    .openRawResource(resId);

            reader = new BufferedReader(
                    new InputStreamReader(inputStream, charset));
            String line;
            while ((line = reader.readLine()) != null) {
                if (!"".equals(stringBuilder.toString())) {
                    stringBuilder.append("\r\n");
                }
                stringBuilder.append(line);
            }

            if (stringBuilder.length() > 0) {
                dataJson = new JSONObject(stringBuilder.toString());
            }

            reader.close();
        } catch (IOException e) {
            Logc.e(TAG, e.toString());

        } catch (JSONException e) {
            Logc.e(TAG, e.toString());
        } finally {
            // Closing again here releases the reader and stream even when reading or parsing threw
            // before the close above.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Logc.e(TAG, e.toString());
                }
            }
        }

        return dataJson;
    }

    /**
     * 解析整个Json对象
     */
    private void initCityDatas(JSONObject jsonData) {
        // Expects {"citylist":[{"p":province,"c":[{"n":city,"a":[{"s":area}]}]}]}. Each province
        // is added to the list before its cities are read, so one without a "c" array stays
        // selectable with an empty city wheel. A JSONException anywhere else stops the whole parse
        // but keeps every entry already added.
        try {
            JSONArray jsonPro = jsonData.getJSONArray("citylist");
            for (int p = 0; p < jsonPro.length(); p++) {
                JSONObject provinces = jsonPro.getJSONObject(p);
                String provinceName = provinces.getString("p");
                mProvinceDatas.add(provinceName);

                JSONArray jsonCty;
                try {
                    jsonCty = provinces.getJSONArray("c");
                } catch (Exception e) {
                    Logc.e(TAG, e.toString());
                    continue;
                }

                List<String> cityList = new ArrayList<String>();
                JSONArray jsonAre;
                for (int c = 0; c < jsonCty.length(); c++) {
                    JSONObject cities = jsonCty.getJSONObject(c);
                    String cityName = cities.getString("n");
                    cityList.add(cityName);
                    // A city without an "a" array is still listed but gets no area entry, so its
                    // area wheel shows nothing.
                    try {
                        jsonAre = cities.getJSONArray("a");
                    } catch (Exception e) {
                        continue;
                    }

                    List<String> areaList = new ArrayList<String>();
                    for (int q = 0; q < jsonAre.length(); q++) {
                        JSONObject areas = jsonAre.getJSONObject(q);
                        String areaName = areas.getString("s");
                        areaList.add(areaName);
                    }
                    mAreaDatasMap.put(cityName, areaList);
                }
                mCitisDatasMap.put(provinceName, cityList);
            }

        } catch (JSONException e) {
            Logc.e(TAG, e.toString());
        }

    }

    /**
     * 初始化选择框
     */
    private void initUserCityDialog() {
        // Hides the left button and the three wheel captions, then fills the wheels for the chosen
        // mode.
        titleView.setText("");
        if (btnLeft != null) {
            btnLeft.setVisibility(View.GONE);
        }

        wheelViewText1.setVisibility(View.GONE);
        wheelViewText2.setVisibility(View.GONE);
        wheelViewText3.setVisibility(View.GONE);

        if (type == 1) {
            setWheelViewType(WheelViewType.ONE);
            wheelView1.setViewAdapter(new SimpleWheelViewAdapter(getContext(), wheelView1, mProvinceDatas));
            wheelView1.setVisibleItems(5);

            wheelView1.addChangingListener(this);

            // Records the first shown province; in this mode no city or area is derived.
            updateProvince();

        } else if (type == 0) {
            setWheelViewType(WheelViewType.THREE);
            wheelView1.setViewAdapter(new SimpleWheelViewAdapter(getContext(), wheelView1, mProvinceDatas));
            wheelView1.setVisibleItems(5);
            wheelView2.setVisibleItems(5);
            wheelView3.setVisibleItems(5);

            wheelView1.addChangingListener(this);
            wheelView2.addChangingListener(this);
            wheelView3.addChangingListener(this);

            // updateProvince already runs the chain down to the area once; updateCity then
            // recomputes city and area from wheel 2's current position.
            updateProvince();
            updateCity();
        }
    }

    /**
     * 根据当前的市，更新区WheelView的信息
     */
    private void updateArea() {
        // The area is read at wheel 3's index in the current city's list, so index 2 of
        // ["A","B","C"] gives "C"; a city with no areas yields an empty string rather than null.
        int pCurrent = wheelView3.getCurrentItem();
        List<String> areaList = mAreaDatasMap.get(mCurrentCityName);
        mCurrentAreaName = "";
        if (areaList != null && areaList.size() != 0) {
            mCurrentAreaName = areaList.get(pCurrent);
        }
    }

    /**
     * 根据当前的省市，更新区WheelView的信息
     */
    private void updateCity() {
        // Picks the city at wheel 2's position, loads that city's areas
        // into wheel 3 and resets it to the first entry. A null province or city lookup leaves the
        // city null and the area wheel empty.
        int pCurrent = wheelView2.getCurrentItem();
        List<String> areaList = null;
        try {
            mCurrentCityName = mCitisDatasMap.get(mCurrentProviceName).get(pCurrent);
            areaList = mAreaDatasMap.get(mCurrentCityName);
        } catch (NullPointerException e) {
            mCurrentCityName = null;
        }
        if (areaList == null) {
            areaList = new ArrayList<String>();
        }

        wheelView3.setViewAdapter(new SimpleWheelViewAdapter(getContext(), wheelView3, areaList));
        wheelView3.setCurrentItem(0);

        if (type == 0) {
            updateArea();
        }
    }

    /**
     * 根据当前的省，更新市WheelView的信息
     */
    private void updateProvince() {
        // With an empty province list nothing changes, so the province name keeps its previous
        // value, null at first.
        int pCurrent = wheelView1.getCurrentItem();
        if (mProvinceDatas.size() > 0) {
            mCurrentProviceName = mProvinceDatas.get(pCurrent);
            if (type == 0) {
                setProvince(mCurrentProviceName);
            }
        }

    }

    private void setProvince(String provinceName) {
        // Resetting wheel 2 to its first item before updateCity means switching province always
        // selects that province's first city and, through updateCity, that city's first area.
        List<String> cityList = mCitisDatasMap.get(provinceName);
        if (cityList == null) {
            cityList = new ArrayList<String>();
        }
        wheelView2.setViewAdapter(new SimpleWheelViewAdapter(getContext(), wheelView2, cityList));
        wheelView2.setCurrentItem(0);
        if (type == 0) {
            updateCity();
        }
    }

    private OnCitySelectCallBack onCitySelectCallBack;

    /**
     * 回调接口
     */
    public interface OnCitySelectCallBack {

        void onCityClick(String provinceName, String cityName, String areaName);
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // The old and new indexes are not used; each update reads positions straight from the
        // wheels. Only wheels with this listener report here, which in type 1 is wheel 1 alone.
        if (wheel == wheelView1) {
            updateProvince();
        } else if (wheel == wheelView2) {
            updateCity();

        } else if (wheel == wheelView3) {
            updateArea();
        }
    }

    /**
     * With no callback set, confirm only dismisses the dialog.
     */
    public void setOnCitySelectCallBack(OnCitySelectCallBack onCitySelectCallBack) {
        this.onCitySelectCallBack = onCitySelectCallBack;
    }
}
