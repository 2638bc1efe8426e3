/*
 * Turns a ListView into a picker wheel of mWheelSize rows, padded with invisible blank rows so the
 * first and last labels can reach the middle row. When scrolling stops, the rows snap into line.
 * Every scroll callback runs refreshItems, which finds the middle adapter row, reports its label
 * index when it changes and restyles the nearby rows. In cycle mode the adapter reports
 * Integer.MAX_VALUE rows that repeat the labels. initView must run after the labels, row layout or
 * wheel size change, because it measures a row, sizes the list and installs the painted
 * background.
 */
package com.calsalio.hisap.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calsalio.hisap.R;

import java.util.ArrayList;
import java.util.List;

public class CycleWheelView extends ListView{
	public static final String TAG = CycleWheelView.class.getSimpleName();

	private static final int WHEEL_SIZE_DEFAULT = 5;
	private static final int HEIGHT_DIVIDER_DEFAULT = 1;

	private static final int COLOR_DIVIDER_DEFALUT = Color.parseColor("#eeeeee");
	private static final int COLOR_SOLID_DEFAULT = Color.parseColor("#ffffff");
	private static final int COLOR_SOLID_SELET_DEFAULT = Color.parseColor("#ffffff");

	private CycleWheelViewAdapter mAdapter;
	private List<String> mLabels;
	private int mLabelSelectColor = Color.BLACK;
	private int mLabelColor = Color.GRAY;
	/**
	 * A row's alpha is this value raised to its distance from the middle row: with 0.65, one row
	 * away gives 0.65 and two rows away about 0.42.
	 */
	private float mAlphaGradual = 0.65f;
	private int mItemLayoutId;
	private int mItemLabelTvId;
	private int mItemHeight;
	private Handler mHandler;
	private WheelItemSelectedListener mItemSelectedListener;

	private int dividerColor = COLOR_DIVIDER_DEFALUT;
	private int dividerHeight = HEIGHT_DIVIDER_DEFAULT;
	private int seletedSolidColor = COLOR_SOLID_SELET_DEFAULT;
	private int solidColor = COLOR_SOLID_DEFAULT;

	private int mWheelSize = WHEEL_SIZE_DEFAULT;
	private boolean cylceEnable;
	
	/**
	 * Holds the adapter position of the middle row, not a label index; 0 doubles as not yet
	 * computed, and getSelection replaces it with the first label's row.
	 */
	private int mCurrentPositon;
	// 选中项文字后追加的单位
	private String mUnitText = "时";
	
	// 选中项文字所用的RelativeLayout规则
	private int mVerb = RelativeLayout.ALIGN_PARENT_RIGHT;
	
	public CycleWheelView(Context context) {
		super(context);
		init();
	}

	public CycleWheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CycleWheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	/**
	 * Every constructor calls this, and mHandler, mAdapter and the item layout ids are first set
	 * here.
	 */
	private void init() {
		mHandler = new Handler();
		mItemLayoutId = R.layout.item_cyclewheel;
		mItemLabelTvId = R.id.tv_label_item_wheel;
		mAdapter = new CycleWheelViewAdapter();

		// Scroll bar, fading edges, overscroll and the list's own dividers are turned off because
		// the background drawable paints the bands and divider lines.
		this.setVerticalScrollBarEnabled(false);
		this.setScrollingCacheEnabled(false);
		this.setCacheColorHint(0);
		this.setFadingEdgeLength(0);
		this.setOverScrollMode(View.OVER_SCROLL_NEVER);
		this.setDividerHeight(0);
		this.setAdapter(mAdapter);
		this.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 当不滚动时
				if (scrollState == SCROLL_STATE_IDLE) {
					View child = getChildAt(0);
					if (child != null) {
						float y = child.getY();
						if (y != 0) {
							// Under half a row hidden scrolls back by getDistance(y); otherwise it
							// scrolls forward by getDistance(y + mItemHeight). With 60 px rows, y
							// = -20 scrolls by -3 and y = -40 scrolls by (int)(20 / 6) = 3, so
							// each call covers only a step of the gap.
							if (Math.abs(y) < mItemHeight / 2) {
								CycleWheelView.this.smoothScrollBy(
										getDistance(y), 50);
							} else {
								CycleWheelView.this.smoothScrollBy(
										getDistance(y + mItemHeight), 50);
							}
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				refreshItems();
			}
		});
	}

	/**
	 * Returns a scroll step for gap y: the whole gap, truncated, within 2 px; 2 px in y's
	 * direction below 12 px; a sixth of it beyond. So y = -30 gives -5, y = 8 gives 2 and y = 1.5
	 * gives 1.
	 */
	private int getDistance(float y) {
		if (Math.abs(y) <= 2) {
			return (int) y;
		} else if (Math.abs(y) < 12) {
			return y > 0 ? 2 : -2;
		} else {
			return (int) (y / 6);
		}
	}

	/**
	 * The middle row is the first visible row plus half the wheel size, or one further when the
	 * first row is more than half scrolled off; with size 5, 60 px rows, first visible 10 and y =
	 * -40 it is 13.
	 */
	private void refreshItems() {
		int wheelMiddleSize = mWheelSize / 2;
		int firstPositon = this.getFirstVisiblePosition();
		if (this.getChildAt(0) != null) {
			int currentPostion;
			if (Math.abs(this.getChildAt(0).getY()) <= mItemHeight / 2) {
				currentPostion = firstPositon + wheelMiddleSize;
			} else {
				currentPostion = firstPositon + wheelMiddleSize + 1;
			}
			if (currentPostion != mCurrentPositon) {
				// Stored before the listener runs because getSelection reads it; the check above
				// limits the listener to one call per new middle row.
				mCurrentPositon = currentPostion;

				if (mItemSelectedListener != null) {
					mItemSelectedListener.onItemSelected(getSelection(),
							getSelectLabel());
				}
				resetItems(firstPositon, currentPostion, wheelMiddleSize);
			}
		}
	}

	/**
	 * Restyles mWheelSize + 1 adapter rows, from one above the window to the last visible row.
	 * Each is converted to a child index by subtracting the first visible position, and rows not
	 * laid out give null and are skipped.
	 */
	private void resetItems(int firstPostion, int currentPosition,
			int wheelMiddleSize) {
		for (int i = currentPosition - wheelMiddleSize - 1; 
				i < currentPosition + wheelMiddleSize +1; i++) {
			View item = this.getChildAt(i - firstPostion);
			if (item != null) {
				TextView textView = (TextView) item.findViewById(mItemLabelTvId);
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) textView
						.getLayoutParams();
				lp.addRule(mVerb);
				textView.setLayoutParams(lp);
				if (currentPosition == i) {
					// Stripping the unit before appending stops the suffix from stacking on
					// repeated refreshes: with unit "h", both "8" and "8h" become "8h".
					textView.setText(textView.getText().toString().replace(mUnitText, "") + mUnitText);
					textView.setTextColor(mLabelSelectColor);
					item.setAlpha(1);
				} else {
					textView.setText(textView.getText().toString().
							replace(mUnitText, ""));
					textView.setTextColor(mLabelColor);
					int offset = Math.abs(i - currentPosition);
					item.setAlpha((float) Math.pow(mAlphaGradual, offset));
				}
			}

		}
	}

	public class CycleWheelViewAdapter extends BaseAdapter {
		private List<String> mData = new ArrayList<String>();
		public void setData(List<String> data) {
			mData.clear();
			if (data != null) {
				mData.addAll(data);
			}
		}

		@Override
		public int getCount() {
			// With 12 labels and wheel size 5 this is 16 rows: 0 to 1 blank, 2 to 13 labels, 14 to
			// 15 blank.
			return cylceEnable ? Integer.MAX_VALUE : mData.size() + mWheelSize - 1;
		}

		@Override
		public Object getItem(int position) {
			return "";
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean isEnabled(int position) {
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						mItemLayoutId, null);
			}
			TextView label = (TextView) convertView.findViewById(mItemLabelTvId);
			int wheelMiddleSize = mWheelSize / 2;
			// Padding rows go INVISIBLE rather than GONE so they still take a full row height.
			if (position < wheelMiddleSize || 
					(!cylceEnable && position >= mData.size() + wheelMiddleSize)) {
				label.setText("");
				convertView.setVisibility(View.INVISIBLE);
			} else {
				// With 12 labels and wheel size 5, position 16 maps to label (16 - 2) % 12 = 2.
				position = (position - wheelMiddleSize) % mData.size();
				label.setText(mData.get(position));
				convertView.setVisibility(View.VISIBLE);
			}
			
			return convertView;
		}
	}

	public interface WheelItemSelectedListener {
		void onItemSelected(int position, String label);
	}

	public void setUnitText(String unitText) {
		mUnitText = unitText;
	}
	
	public void setVerb(int verb){
		mVerb = verb;
	}
	
	public void setLabels(List<String> labels) {
		mLabels = labels;
		mAdapter.setData(mLabels);
		mAdapter.notifyDataSetChanged();
		initView();
	}
	
	public void setOnWheelItemSelectedListener(WheelItemSelectedListener listener) {
		mItemSelectedListener = listener;
	}

	public List<String> getLabels() {
		return mLabels;
	}

	public void setCycleEnable(boolean cycleEnable) {
		if (this.cylceEnable != cycleEnable) {
			this.cylceEnable = cycleEnable;
			mAdapter.notifyDataSetChanged();
			setSelection(getSelection());
		}
	}
	
	/**
	 * Takes a label index: putting row i at the top puts label i in the middle row, since labels
	 * start after mWheelSize / 2 blank rows.
	 */
	@Override
	public void setSelection(final int position) {
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				CycleWheelView.super.setSelection(getPosition(position));
			}
		});
	}
	
	/**
	 * In cycle mode this adds the largest multiple of the label count not above Integer.MAX_VALUE
	 * / 2, leaving the label unchanged. With 12 labels that is 1073741820, so index 3 becomes row
	 * 1073741823, whose middle row 1073741825 maps to (1073741825 - 2) % 12 = 3.
	 */
	private int getPosition(int position) {
		if (mLabels == null || mLabels.size() == 0) {
			position = 0;
		} else if (cylceEnable) {
			int base = Integer.MAX_VALUE / 2;
			int offset = base / mLabels.size();
			position += offset * mLabels.size();
		} 
		
		return position;
	}
	
	/**
	 * With wheel size 5, 12 labels and middle row 13, this returns 11.
	 */
	private int getSelection() {
		if (mCurrentPositon == 0){
			mCurrentPositon = mWheelSize / 2;
		}
		if (mLabels == null || mLabels.size() == 0) {
			return 0;
		}
		return (mCurrentPositon - mWheelSize / 2) % mLabels.size();
	}
	
	private String getSelectLabel() {
		int position = getSelection();
		if (position < 0) {
			position = 0;
		}
		String selectedLabel = "";
		// Null labels or an out-of-range index throw here, so the empty string is returned.
		try {
			selectedLabel = mLabels.get(position);
		} catch (Exception e) {}
		return selectedLabel;
		
	}

	public void setWheelItemLayout(int layoutId, int labelTvId) {
		mItemLayoutId = layoutId;
		mItemLabelTvId = labelTvId;
		mAdapter = new CycleWheelViewAdapter();
		mAdapter.setData(mLabels);
		this.setAdapter(mAdapter);
		initView();
	}
	
	public void setLabelColor(int labelColor) {
		mLabelColor = labelColor;
		resetItems(this.getFirstVisiblePosition(), mCurrentPositon, mWheelSize / 2);
	}

	public void setLabelSelectColor(int labelSelectColor) {
		mLabelSelectColor = labelSelectColor;
		resetItems(this.getFirstVisiblePosition(), mCurrentPositon, mWheelSize / 2);
	}

	public void setAlphaGradual(float alphaGradual) {
		mAlphaGradual = alphaGradual;
		resetItems(this.getFirstVisiblePosition(), mCurrentPositon, mWheelSize / 2);
	}

	public void setWheelSize(int wheelSize) throws CycleWheelViewException {
		// Accepts only odd sizes of at least 3, so 4 throws and 7 is accepted.
		if (wheelSize < 3 || wheelSize % 2 != 1) {
			throw new CycleWheelViewException(
					"Wheel Size Error , Must Be 3,5,7,9...");
		}
		mWheelSize = wheelSize;
		initView();
	}

	public void setSolid(int solidColor, int solidSelectColor) {
		this.solidColor = solidColor;
		this.seletedSolidColor = solidSelectColor;
		initView();
	}

	/**
	 * The background drawable reads these fields on each draw, so the change shows on the next
	 * redraw without initView.
	 */
	public void setDivider(int dividerColor, int dividerHeight) {
		this.dividerColor = dividerColor;
		this.dividerHeight = dividerHeight;
	}

	public class CycleWheelViewException extends Exception {
		private static final long serialVersionUID = 1L;
		public CycleWheelViewException(String detailMessage) {
			super(detailMessage);
		}
	}

	private void initView() {
		mItemHeight = measureHeight();  
		// getLayoutParams() must not be null here; with 60 px rows and wheel size 5 the list
		// becomes 300 px tall.
		this.getLayoutParams().height = mItemHeight * mWheelSize;
		mAdapter.setData(mLabels);
		mAdapter.notifyDataSetChanged();
		// With 60 px rows and wheel size 5, this fills 0 to 120 and 180 to 300 with solidColor and
		// 120 to 180 with seletedSolidColor, and draws divider lines at 120 and 180.
		this.setBackgroundDrawable(new Drawable() {

			@Override
			public void setColorFilter(ColorFilter cf) {

			}

			@Override
			public void setAlpha(int alpha) {

			}

			@Override
			public int getOpacity() {
				return 0;
			}

			@Override
			public void draw(Canvas canvas) {
				int width = CycleWheelView.this.getWidth();
				Paint dividerPaint = new Paint();
				dividerPaint.setColor(dividerColor);
				dividerPaint.setStrokeWidth(dividerHeight);
				Paint seletedPaint = new Paint();
				seletedPaint.setColor(seletedSolidColor);
				Paint solidPaint = new Paint();
				solidPaint.setColor(solidColor);
				// 画上下两个矩形
				canvas.drawRect(0, 0, width, mItemHeight * (mWheelSize / 2),
						solidPaint);
				canvas.drawRect(0,
						mItemHeight * (mWheelSize / 2 + 1),
						width,
						mItemHeight * mWheelSize,
						solidPaint);

				// 中间高亮的矩形
				canvas.drawRect(0, mItemHeight * (mWheelSize / 2), width,
						mItemHeight * (mWheelSize / 2 + 1), seletedPaint);

				// 画上分隔线
				canvas.drawLine(0,
						mItemHeight * (mWheelSize / 2),
						width,
						mItemHeight * (mWheelSize / 2),
						dividerPaint);

				// 画下分隔线
				canvas.drawLine(0,
						mItemHeight * (mWheelSize / 2 + 1),
						width,
						mItemHeight * (mWheelSize / 2 + 1),
						dividerPaint);
			}
		});
	}

	/**
	 * Measuring a throwaway item with no size limit yields the layout's own wrapped height.
	 */
	private int measureHeight() {
		View view = LayoutInflater.from(getContext()).inflate(mItemLayoutId, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(
        		ViewGroup.LayoutParams.MATCH_PARENT, 
        		ViewGroup.LayoutParams.WRAP_CONTENT));  
        int width = View.MeasureSpec.makeMeasureSpec(0,   
                View.MeasureSpec.UNSPECIFIED);  
        int height = View.MeasureSpec.makeMeasureSpec(0,  
                View.MeasureSpec.UNSPECIFIED);
        view.measure(width, height); 
		return view.getMeasuredHeight();
	}
}
