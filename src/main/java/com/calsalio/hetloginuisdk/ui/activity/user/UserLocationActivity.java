/*
 * Lets a logged-in user view and change their region, which is kept in the user info's city field
 * as text such as "Country:Region", or as a bare "Province-City" when set by IP lookup. Province,
 * city and area names for the domestic picker come from a local cache, then from a presenter
 * request, and otherwise from a bundled raw JSON resource. The country list and each country's
 * states come from another bundled JSON file. The country screen, the city dialog and the IP
 * lookup each write the city field, push it through the user manager and redraw both rows through
 * showCity. regionType, states and currentCountry decide which picker the city row opens.
 */
package com.calsalio.hetloginuisdk.ui.activity.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.calsalio.basic.base.helper.RxSchedulers;
import com.calsalio.hetloginbizsdk.api.location.GetLocationApi;
import com.calsalio.hetloginbizsdk.api.location.GetLocationContract;
import com.calsalio.hetloginbizsdk.api.login.LoginApi;
import com.calsalio.hetloginbizsdk.bean.AreasEntity;
import com.calsalio.hetloginbizsdk.bean.CitiesEntity;
import com.calsalio.hetloginbizsdk.bean.CountryCityBean;
import com.calsalio.hetloginbizsdk.bean.HetUserInfoBean;
import com.calsalio.hetloginbizsdk.bean.LocationBean;
import com.calsalio.hetloginbizsdk.bean.ProvincesBean;
import com.calsalio.hetloginbizsdk.bean.UserCountryBean;
import com.calsalio.hetloginbizsdk.callback.ILoginCallback;
import com.calsalio.hetloginbizsdk.manager.HetUserManager;
import com.calsalio.hetloginbizsdk.presenter.GetLocationPresenter;
import com.calsalio.hetloginbizsdk.utils.HetLoginSDKStringUtils;
import com.calsalio.hetloginbizsdk.utils.ProvincesCacheUtil;
import com.calsalio.hetloginuisdk.R;
import com.calsalio.hetloginuisdk.base.BaseHetLoginSDKActivity;
import com.calsalio.hetloginuisdk.ui.activity.HetLoginActivity;
import com.calsalio.hetloginuisdk.ui.dialog.UserCityDialog;
import com.calsalio.log.Logc;
import com.calsalio.ui.sdk.CommonTopBar;
import com.calsalio.ui.sdk.ItemView;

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

import rx.Observable;
import rx.Subscriber;

public class UserLocationActivity extends BaseHetLoginSDKActivity<GetLocationPresenter, GetLocationApi> implements GetLocationContract.View {
    public static final String TAG = UserLocationActivity.class.getSimpleName();
    /**
     * Used both when launching the country screen and in onActivityResult to recognise its reply;
     * it is static, so every instance shares the value.
     */
    private static int requestCode = 10;
    private int regionType = 0;//国内0，海外1 默认中国
    private CommonTopBar topBar;
    private ItemView stateItem, cityItem;
    /**
     * Maps a province name to its city names, filled by fillCityMaps or parseCityJson; both only
     * add, so loading twice keeps appending to list while map entries are replaced.
     */
    private Map<String, List<String>> provinceCities = new HashMap<>();
    /**
     * Maps a city name to its area names, keyed by the city name alone, so a city name repeated
     * under another province replaces the earlier area list.
     */
    private Map<String, List<String>> cityAreas = new HashMap<>();
    /**
     * Holds province names in load order and is passed to the domestic dialog as its first column.
     */
    private List<String> list = new ArrayList<>();
    private ProgressBar progressBar;

    /**
     * Holds the countries parsed from the bundled JSON; the state row opens the country screen
     * only while this is non-empty.
     */
    private List<UserCountryBean> countryLists = new ArrayList<>();
    private RelativeLayout locationLayout;
    /**
     * Holds the states of the current overseas country; it is empty while China is selected, and
     * an empty list keeps the city dialog from opening for overseas regions.
     */
    private List<String> states = new ArrayList<>();

    private HetUserInfoBean userInfo;
    /**
     * Holds the city part shown on the city row; it is empty for an overseas country chosen
     * without a state.
     */
    private String selectedCity = "";
    private String chinaLabel;
    private String currentCountry;

    /**
     * Opens this screen only when LoginApi reports a login; otherwise it sends the user to the
     * login screen.
     */
    public static void launch(Activity activity){
        boolean isLogin = LoginApi.isLoggedIn();
        if(isLogin){
            activity.startActivity(new Intent(activity, UserLocationActivity.class));
        }else{
            HetLoginActivity.startWithAccount(activity, null);
        }
    }
    @Override
    public int getLayoutId() {
        return R.layout.activity_account_location;
    }
    @Override
    public void initView() {
        super.initView();
        setTopBarTitle(getString(R.string.user_info_location));
        initTopBar();
        stateItem = (ItemView) findViewById(R.id.itemview_location_state);
        stateItem.setOnClickListener(this);
        cityItem = (ItemView) findViewById(R.id.itemview_location_pro_city);
        cityItem.setOnClickListener(this);
        progressBar = (ProgressBar) findViewById(R.id.location_pb);
        locationLayout = (RelativeLayout) findViewById(R.id.rl_location_usecurrent);
        locationLayout.setOnClickListener(this);
        // Must run after both rows are found, because showCity writes their right texts.
        initDefaults();
    }
    @Override
    public void initData() {
        // The spinner is hidden by fillCityMaps or by the local fallback, so it stays visible
        // while a server request is in flight.
        showLoading("");

        // Parsed before the province data, so countryLists and states are ready whichever source
        // later supplies the provinces.
        parseCountryJson();

       // A cached province list that is missing or empty is treated like no cache and triggers a
       // server request.
       if (ProvincesCacheUtil.hasCache(mContext)) {
            List<ProvincesBean> provincesBeanList = ProvincesCacheUtil.getProvinces(mContext);
            if (provincesBeanList != null && provincesBeanList.size() > 0)
                fillCityMaps(provincesBeanList);
            else
                requestCityList();
        } else {
            requestCityList();
       }
    }


    private void initDefaults() {
        // currentCountry starts as China, and showCity replaces it when the saved city names
        // another country; regionType then follows, e.g. "France:Paris" gives 1.
        chinaLabel = getString(R.string.china);
        currentCountry = chinaLabel;
        userInfo = HetUserManager.getInstance().getUserInfo();
        showCity();
        if(currentCountry.equals(chinaLabel)){
            regionType = 0;
        }else {
            regionType = 1;
        }
        // Emptied here; parseCountryJson refills it with a copy of the states of whichever country
        // matches currentCountry.
        states = new ArrayList<>();

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Accepts the country screen's reply only for this screen's request code with result
        // RESULT_CANCELED; the chosen country arrives as the "UserCountryBean" serializable extra.
        if (requestCode == UserLocationActivity.requestCode && resultCode == RESULT_CANCELED) {
            if (data != null) {
                UserCountryBean countryBean = (UserCountryBean) data.getSerializableExtra("UserCountryBean");
                if (countryBean != null) {
                    // Picking China clears states so the dialog uses the province maps; any other
                    // country loads its state list for the overseas dialog.
                    if (countryBean.getName().equals(chinaLabel)) {
                        regionType = 0;
                        states.clear();
                    } else {
                        regionType = 1;
                        states.clear();
                        states.addAll(countryBean.getStates());
                    }
                    // Stores only the country followed by a colon, which showCity reads as a
                    // country without a chosen state, so the city row is cleared.
                    userInfo.setCity(countryBean.getName() + ":");  // "中国" || "俄罗斯"
                }
                showCity();
                saveUserInfo();
            }
        }
    }



    private void showCity() {
        // Reads the saved value in three shapes. "Shenzhen" has no colon and means China with city
        // "Shenzhen". "France:" splits to just ["France"] because String.split drops trailing
        // empty strings, giving France with no city. "France:Paris" gives France with city
        // "Paris", the last part after the colon.
        String currentCity = userInfo.getCity();
        if (!TextUtils.isEmpty(currentCity)) {
            String[] address = currentCity.split(":");
            if (address.length == 1 && currentCity.indexOf(":") == -1) {
                //国内位置
                currentCountry = chinaLabel;
                selectedCity = currentCity;
            } else if (address.length == 1 && currentCity.indexOf(":") != -1) {
                //国外一级行政区域（俄罗斯：）
                currentCountry = address[0];
                selectedCity = "";
            } else {
                //国外位置
                currentCountry = address[0];
                selectedCity = address[address.length - 1];
            }
            stateItem.setRightText(currentCountry);
            cityItem.setRightText(selectedCity);
        } else {
            stateItem.setRightText(chinaLabel);
            cityItem.setRightText(getString(R.string.guangdong_shenzhen));
        }

    }


    @Override
    public void onClick(View v) {
        int ivId = v.getId();
        if (ivId == R.id.rl_location_usecurrent) {
            locateByIp();
        } else if (ivId == R.id.itemview_location_state) {
            // Ignores the tap until the country JSON has produced at least one entry.
            if (countryLists.size() > 0)
                UserCountryActivity.start(UserLocationActivity.this, requestCode, countryLists);
        } else if (ivId == R.id.itemview_location_pro_city) {
            showCityDialog();
        }
    }

    private void locateByIp() {
        if(mPresenter != null) {
            if(progressBar != null){
                progressBar.setVisibility(View.VISIBLE);
            }
            // Asks the presenter for an IP-based lookup; the answer arrives in showLocation or
            // showLocationError, and both hide the spinner shown here.
            mPresenter.requestLocation("", "ip");
        }
    }



    private void showCityDialog() {
        String state = "";
        String city = "";
        String area = "";
        // Splits the shown city text on "-" to preselect the dialog, e.g.
        // "Guangdong-Shenzhen-Nanshan" gives state, city and area; a text with more than three
        // parts preselects nothing.
        String[] location = cityItem.getRightText().split("-");
        if (location.length == 1) {
            state = location[0];
        } else if (location.length == 2) {
            state = location[0];
            city = location[1];
        } else if(location.length == 3) {
            state = location[0];
            city = location[1];
            area = location[2];
        }
        UserCityDialog dialog;
        // Domestic mode passes the province list and both maps; overseas mode passes only states
        // and returns without a dialog while that list is empty.
        if (regionType == 0) {
            dialog = new UserCityDialog(mContext, list, provinceCities, cityAreas);
            dialog.selectItems(state,city,area);
        } else {
            if (states.size() == 0) {
                return;
            } else {
                dialog = new UserCityDialog(mContext, states);
                dialog.selectItems(state,city,area);
            }

        }

        dialog.setOnCitySelectCallBack(new UserCityDialog.OnCitySelectCallBack() {
            @Override
            public void onCitySelected(String state, String city, String area) {

                // Joins the picked parts with "-" and leaves out a city equal to its state, e.g.
                // state "Beijing", city "Beijing", area "Chaoyang" becomes "Beijing-Chaoyang"; the
                // result is saved as currentCountry plus ":" plus that text.
                StringBuilder address = new StringBuilder();
                if(!TextUtils.isEmpty(state))
                    address.append(state);
                if(!TextUtils.isEmpty(city) && !city.equals(state))
                    address.append("-").append(city);
                if(!TextUtils.isEmpty(area))
                    address.append("-").append(area);
                if (userInfo != null) {
                    userInfo.setCity(currentCountry + ":" + address.toString());
                    saveUserInfo();
                    showCity();
                }

            }
        });

        dialog.show();
    }

    /**
     * Sends the shared userInfo to the user manager; success is ignored and only a failure message
     * is shown, so the rows already show the new value even if the update fails.
     */
    private void saveUserInfo() {
        HetUserManager.getInstance().updateUserInfo(this, new ILoginCallback() {
            @Override
            public void onSuccess(Object t, int rspCode) {

            }

            @Override
            public void onError(int rspCode, String rspMsg, int id) {
                tips(rspMsg);
            }
        }, userInfo, -1);


    }

    @Override
    public void showLocation(LocationBean locationBean) {
        if(locationBean != null){
            // Applies the lookup only when both city and address are present, then stores
            // "province-city" without a country prefix, which showCity reads as a place in China;
            // regionType and states are reset to match.
            if(!TextUtils.isEmpty(locationBean.getCity())
                    && !TextUtils.isEmpty(locationBean.getAddress())){
                regionType = 0;
                states.clear();
                userInfo.setCity(locationBean.getProvince() + "-" + locationBean.getCity());
                saveUserInfo();
                showCity();
            }
        }
        if(progressBar != null)
            progressBar.setVisibility(View.GONE);
    }

    @Override
    public void showLocationError(int rspCode, String rspMsg) {
        tips(getString(R.string.login_location_request_fail));
        if(progressBar != null)
            progressBar.setVisibility(View.GONE);
    }
    //请求城市列表
    private void requestCityList() {
        if(mPresenter!=null) {
            mPresenter.requestCountryCities("", "1");
        }
    }
    @Override
    public void showCities(List<CountryCityBean> countryCityBeanList) {
        // Only the first country's data is used: its partitions are flattened into one province
        // list, cached for later launches and loaded into the maps; an empty or missing reply
        // falls back to the bundled JSON.
        if(countryCityBeanList != null && countryCityBeanList.size() > 0){
            List<CountryCityBean.PartitionsEntity> partitions = countryCityBeanList.get(0).getPartitions();
            List<ProvincesBean> provincesList = new ArrayList<>();
            for (CountryCityBean.PartitionsEntity bean : partitions) {
                provincesList.addAll(bean.getProvinces());
            }
            ProvincesCacheUtil.saveProvinces(mContext,provincesList);
            fillCityMaps(provincesList);
        }else{
            loadLocalDataAsync();
        }
    }

    @Override
    public void showCitiesError(int rspCode, String rspMsg) {
        // A failed request also falls back to the bundled city data.
        loadLocalDataAsync();
    }

    /**
     * Adds each province to list, maps it to its city names and maps each city to its area names,
     * then hides the spinner started in initData.
     */
    private void fillCityMaps(List<ProvincesBean> provincesList) {
        for (ProvincesBean provincesBean : provincesList) {
            String province = provincesBean.getProvinceName();
            list.add(province);
            List<CitiesEntity> citiesEntityList = provincesBean.getCities();
            List<String> cityList = new ArrayList<>();
            for (CitiesEntity citiesEntity : citiesEntityList) {
                String city = citiesEntity.getCityName();
                cityList.add(city);
                List<AreasEntity> districtsEntityList = citiesEntity.getAreas();
                List<String> districtList = new ArrayList<>();
                for (AreasEntity districtsEntity : districtsEntityList) {
                    districtList.add(districtsEntity.getAreaName());
                }
                cityAreas.put(city, districtList);
            }
            provinceCities.put(province, cityList);
        }
        hideLoading();
    }

    private void loadLocalDataAsync() {
        // Parses the bundled city and country JSON on an io thread and delivers completion on the
        // main thread; no items are emitted, so only onCompleted or onError runs, and both hide
        // the spinner.
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                parseCityJson();
                parseCountryJson();
                subscriber.onCompleted();
            }
        }).compose(RxSchedulers.<String>io_main())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                        hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoading();
                        Logc.d(e.getMessage(), false);

                    }

                    @Override
                    public void onNext(String s) {

                    }
                });
    }

    private void parseCityJson() {
        JSONArray citiesArray = null;
        JSONObject jsonObject = readRawJson(mContext, R.raw.het_city);
        try {
            citiesArray = jsonObject.getJSONArray("citylist");
            int size = citiesArray.length();
            for (int i = 0; i < size; i++) {
                JSONObject obj = citiesArray.getJSONObject(i);
                // In this JSON, "p" is the province name, "c" its cities, "n" a city name, "a"
                // that city's areas and "s" an area name.
                String provinceName = obj.getString("p");
                list.add(provinceName);
                JSONArray citieList;
                try {
                    // A province with no "c" array is still added to list but gets no
                    // provinceCities entry.
                    citieList = obj.getJSONArray("c");
                } catch (Exception e) {
                    Logc.e(TAG, e.toString());
                    continue;
                }
                List<String> list1 = new ArrayList<>();
                for (int j = 0; j < citieList.length(); j++) {
                    JSONObject jsonObject1 = citieList.getJSONObject(j);
                    String cityName = jsonObject1.getString("n");
                    list1.add(cityName);
                    JSONArray areaList;
                    try {
                        // A city with no "a" array stays in its province's city list but gets no
                        // cityAreas entry.
                        areaList = jsonObject1.getJSONArray("a");
                    } catch (Exception e) {
                        continue;
                    }
                    List<String> list2 = new ArrayList<>();
                    for (int k = 0; k < areaList.length(); k++) {
                        JSONObject jsonObject2 = areaList.getJSONObject(k);
                        String districtName = jsonObject2.getString("s");
                        list2.add(districtName);
                    }
                    cityAreas.put(cityName, list2);
                }
                provinceCities.put(provinceName, list1);
            }
        } catch (JSONException e) {
            // Any other malformed entry ends the parse and keeps what was added so far.
            Logc.e(TAG, e.toString());
        }
    }

    private void parseCountryJson(){
        JSONArray countryArray;
        JSONObject jsonObject = readRawJson(mContext, R.raw.het_country);
        try {
            countryArray = jsonObject.getJSONArray("countrylist");
            int size = countryArray.length();
            // Replaced rather than cleared, so a second parse builds a fresh country list.
            countryLists = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                UserCountryBean userCountryBean;
                JSONObject obj = countryArray.getJSONObject(i);
                String countryName = obj.getString("country");
                userCountryBean = new UserCountryBean();
                userCountryBean.setName(countryName);
                userCountryBean.setPinyin(HetLoginSDKStringUtils.getPinyin(countryName));//拼音全拼 A-Z
                JSONArray stateArray = null;
                try {
                    // A country without "statelist" gets an empty state list.
                    stateArray = obj.getJSONArray("statelist");
                } catch (Exception e) {
                    Logc.e(TAG,e.toString());
                }
                List<String> stateList = new ArrayList<String>();
                if(stateArray != null) {
                    for (int j = 0; j < stateArray.length(); j++) {
                        JSONObject jsonObject1 = stateArray.getJSONObject(j);
                        String state = jsonObject1.getString("state");
                        stateList.add(state);
                    }
                }
                userCountryBean.setStates(stateList);
                countryLists.add(userCountryBean);

                // When the country matches the current one, states gets a copy of that list. The
                // overseas dialog then works without picking a country again.
                if(currentCountry.equals(countryName))
                    states = new ArrayList<>(stateList);
            }
        } catch (JSONException e) {
            Logc.e(TAG,e.toString());
        }
    }

    // Reads a raw resource as UTF-8 text and parses it as a JSON object; null on empty or invalid content
    private JSONObject readRawJson(Context context, int resourceId){

        StringBuilder builder = new StringBuilder("");
        Charset charset = Charset.forName("UTF-8");
        InputStream inputStream = null;
        BufferedReader br = null;
        String line = null;
        JSONObject jsonObject = null;
        try {
            inputStream = context.getResources().openRawResource(resourceId);
            br = new BufferedReader(new InputStreamReader(inputStream, charset));

            while ((line = br.readLine()) != null) {
                // Puts "\r\n" between lines but not before the first one.
                if(!builder.toString().equals(""))
                    builder.append("\r\n");
                builder.append(line);
            }
            if(builder.length() > 0)
                jsonObject = new JSONObject(builder.toString());
            br.close();
        } catch (IOException e) {
            Logc.e(TAG, e.toString());
        } catch (JSONException e) {
            Logc.e(TAG, e.toString());
        } finally {
            try {
                if(br != null)
                    br.close();
            } catch (IOException e) {
                // A failing close of the reader is rethrown as unchecked, while a failing close of
                // the stream is only logged.
                throw new RuntimeException("IOException occurred. ", e);
            }
            try {
                inputStream.close();
            } catch (IOException e) {
                Logc.e(TAG, e.toString());
            }
        }
        return jsonObject;
    }

}
