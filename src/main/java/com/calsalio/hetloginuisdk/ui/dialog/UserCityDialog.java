/*
 * Shows a wheel picker for a region and reports the chosen names through OnCitySelectCallBack on
 * confirm. It uses either three linked wheels (province, city, district) or a single province
 * wheel. A change on a wheel runs down the chain updateProvince, updateCityList, updateCity,
 * updateDistrict. Each lower wheel then gets a fresh adapter and is reset to its first row, and
 * the selected* fields follow what is shown. Each constructor sets dialogMode before setupWheels,
 * which branches on it.
 */
package com.calsalio.hetloginuisdk.ui.dialog;

import android.content.Context;
import android.view.View;

import com.calsalio.ui.sdk.BaseWheelViewDialog;
import com.calsalio.ui.sdk.wheelview.OnWheelChangedListener;
import com.calsalio.ui.sdk.wheelview.SimpleWheelViewAdapter;
import com.calsalio.ui.sdk.wheelview.WheelView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserCityDialog extends BaseWheelViewDialog implements OnWheelChangedListener {
	// Options
	private List<String> provinceList = new ArrayList<String>();
	/**
	 * Keyed by province name. districtMap below is keyed by city name, not by province, so two
	 * provinces with the same city name share one district list.
	 */
	private Map<String, List<String>> cityMap = new HashMap<String, List<String>>();
	private Map<String, List<String>> districtMap = new HashMap<String, List<String>>();
	private List<String> cityList;
	private List<String> districtList;
	private String selectedProvince;
	private String selectedCity;
	private String selectedDistrict;
	// 0: three-level selection, 1: single-level selection
	private int dialogMode = 0;

	private OnCitySelectCallBack callBack;

	private final String className = UserCityDialog.class.getName();

	
	/**
	 * Three-level mode. setupWheels uses inherited views, so it runs after super(context) and not
	 * in the empty initData.
	 */
	public UserCityDialog(Context context, List<String> provinceList, Map<String, List<String>> cityMap, Map<String, List<String>> districtMap) {
		super(context);
		this.dialogMode = 0;
		this.provinceList = provinceList;
		this.cityMap = cityMap;
		this.districtMap = districtMap;
		setupWheels();
	}

	/**
	 * Single-level mode: only provinceList is used, so the city and district reported on confirm
	 * stay null.
	 */
	public UserCityDialog(Context context, List<String> provinceList) {
		super(context);
		this.dialogMode = 1;
		this.provinceList = provinceList;
		setupWheels();
	}

	/**
	 * A name that is not found leaves its wheel where it is. The district is looked up under the
	 * city argument, not under the city now shown. Returns this so the call can be chained after
	 * construction.
	 */
	public UserCityDialog selectItems(String province, String city, String district) {
		if (dialogMode == 1) {
			if (provinceList.contains(province)) {
				wheelView1.setCurrentItem(provinceList.indexOf(province));
			}
		} else if (dialogMode == 0) {
			if (provinceList.contains(province)) {
				wheelView1.setCurrentItem(provinceList.indexOf(province));
				if (cityMap.get(province) != null && cityMap.get(province).contains(city)) {
					wheelView2.setCurrentItem(cityMap.get(province).indexOf(city));
				}
				if (districtMap.get(city) != null && districtMap.get(city).contains(district)) {
					wheelView3.setCurrentItem(districtMap.get(city).indexOf(district));
				}
			}
		}
		return this;
	}

	/**
	 * Hides the left button and the three unit labels, registers this dialog as the change
	 * listener of each shown wheel, and fills the selected* fields from the wheels' current rows.
	 */
	protected void setupWheels() {
		titleView.setText("");
		if (null != btnLeft) {
			btnLeft.setVisibility(View.GONE);
		}
		wheelViewText1.setVisibility(View.GONE);
		wheelViewText2.setVisibility(View.GONE);
		wheelViewText3.setVisibility(View.GONE);
		if (dialogMode == 1) {
			// 一级联动
			setWheelViewType(WheelViewType.ONE);
			// 地区选择
			wheelView1.setViewAdapter(new SimpleWheelViewAdapter(getContext(), wheelView1, provinceList));
			wheelView1.setVisibleItems(5);
			wheelView1.addChangingListener(this);
			updateProvince();

		} else if (dialogMode == 0) {
			// 设置三级联动
			setWheelViewType(WheelViewType.THREE);
			// 地区选择
			wheelView1.setViewAdapter(new SimpleWheelViewAdapter(getContext(), wheelView1, provinceList));
			wheelView1.setVisibleItems(5);
			wheelView2.setVisibleItems(5);
			wheelView3.setVisibleItems(5);
			wheelView1.addChangingListener(this);
			wheelView2.addChangingListener(this);
			wheelView3.addChangingListener(this);

			updateProvince();
			updateCity();
		}

	}

	@Override
	protected void initData() {

	}

	@Override
	protected void onCancelClick() {
		dismiss();
	}

	/**
	 * Sends whatever the selected* fields hold. In three-level mode a missing city gives null, and
	 * an empty district list gives an empty string.
	 */
	@Override
	protected void onConfirmClick() {
		if (callBack != null) {
			callBack.onCitySelected(selectedProvince, selectedCity, selectedDistrict);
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
	 * 更新地区信息
	 */
	private void updateDistrict() {
		int pDistrict = wheelView3.getCurrentItem();
		List<String> list = districtMap.get(selectedCity);
		if (list == null || list.size() == 0) {
			selectedDistrict = "";
		} else {
			selectedDistrict = list.get(pDistrict);
		}
	}

	/**
	 * 更新城市信息
	 */
	private void updateCity() {
		// With the city wheel at row 3, selectedCity becomes cityMap.get(selectedProvince).get(3),
		// and its districts come from districtMap under that city name.
		int pCity = wheelView2.getCurrentItem();
		try {
			selectedCity = cityMap.get(selectedProvince).get(pCity);
			districtList = districtMap.get(selectedCity);
		} catch (NullPointerException e) {
			districtList = null;
			selectedCity = null;
		} catch (IndexOutOfBoundsException e) {
			districtList = null;
			selectedCity = null;
		}

		if (districtList == null) {
			districtList = new ArrayList<String>();
		}
		wheelView3.setViewAdapter(new SimpleWheelViewAdapter(getContext(), wheelView3, districtList));
		wheelView3.setCurrentItem(0);
		if (dialogMode == 0) {
			updateDistrict();
		}
	}

	/**
	 * 更新省份列表
	 */
	private void updateProvince() {
		int pProvince = wheelView1.getCurrentItem();
		if (provinceList.size() > 0) {
			selectedProvince = provinceList.get(pProvince);
			if (dialogMode == 0) {
				updateCityList(selectedProvince);
			}
		}

	}

	/**
	 * 更新城市列表
	 * 
	 * @param province
	 *            要更新城市列表的省
	 */
	private void updateCityList(String province) {
		cityList = cityMap.get(province);

		if (cityList == null) {
			cityList = new ArrayList<String>();
		}
		wheelView2.setViewAdapter(new SimpleWheelViewAdapter(getContext(), wheelView2, cityList));
		wheelView2.setCurrentItem(0);
		if (dialogMode == 0) {
			updateCity();
		}
	}

	/**
	 * Routes a change to the level that moved. A higher-level handler rebuilds every level under
	 * it.
	 */
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (wheel == wheelView1) {
			updateProvince();
		} else if (wheel == wheelView2) {
			updateCity();
		} else if (wheel == wheelView3) {
			updateDistrict();
		}
	}

	public void setOnCitySelectCallBack(OnCitySelectCallBack callBack) {
		this.callBack = callBack;
	}

	public interface OnCitySelectCallBack {
		public void onCitySelected(String province, String city, String district);
	}
}
