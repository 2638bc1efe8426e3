/*
 * A FrameLayout that inflates one search layout holding two alternative contents: a tap-only
 * trigger, and a real edit box with delete and cancel controls. searchType decides which content
 * is visible. initView reads the type from XML, wires the click and text listeners, then calls
 * setSearchType so visibility matches the type. Text changes show or hide the delete control and
 * forward the text to the callback. onClick routes taps on the trigger, delete and cancel views,
 * and falls back to built-in behaviour when no listener has been set.
 */
package com.calsalio.ui.sdk;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 自定义搜索框(两种模式，带编辑框和不带编辑框)：带编辑框+取消按钮,用于搜索页面;不带编辑框,只带一个放大镜,用来做为触发按钮(点击跳转到搜索页面)
 * 
 */
public class CommonSearchView extends FrameLayout implements View.OnClickListener {
	/**
	 * 仅仅带一个放大镜,用来做为触发按钮(一般用来点击后跳转到专业的搜索页面,并不存在真实的搜索框)
	 */
	public final int TYPE_CONTENT1 = 0;
	/**
	 * 带一个真实存在的搜索框+取消搜索按钮
	 */
	public final int TYPE_CONTENT2 = 1;
	/**
	 * content1View is the trigger content and content2View the edit-box content; setSearchType
	 * shows one and hides the other for TYPE_CONTENT1 or TYPE_CONTENT2.
	 */
	private View content1View;
	private View content2View;
	private EditText editText;
	private View deleteView;
	private TextView cancelView;
	private Context context;
	/**
	 * Fetched once in initView; onClick uses it to hide the keyboard after cancel.
	 */
	private InputMethodManager inputMethodManager;
	private View layoutView;
	/**
	 * 搜索类型
	 */
	private int searchType;
	/**
	 * Null until setCommonSearchViewCallBack is called; the text watcher checks for null before
	 * each call.
	 */
	private CommonSearchViewCallBack callBack;
	

	public interface CommonSearchViewCallBack {
		/**
		 * 
		 * 
		 * @param cs 用户输入的有效字符串
		 */
		public void onTextChanged2(CharSequence cs);
	}

	/**
	 * 用户点击"取消搜索"按钮时,搜索框要做的事情：默认做的是清空搜索框的输入字符串
	 */
	private OnClickListener cancelClickListener;
	/**
	 * 当为不带真实Editext的时候,用户点击后要执行的动作
	 */
	private OnClickListener noEditTextClickListener;

	public CommonSearchView(Context context) {
		this(context, null);
	}

	public CommonSearchView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CommonSearchView(Context context, AttributeSet attrs, int defStyle) {
		// The defStyle argument is not passed on; 0 is used instead.
		super(context, attrs, 0);
		initView(context, attrs);

	}

	/**
	 * Reads search_type from XML. It defaults to TYPE_CONTENT2 when the attribute is
	 * missing or no attributes are given.
	 */
	private void initView(Context context, AttributeSet attrs) {
		if (attrs != null) {
			TypedArray typedArray = context.obtainStyledAttributes(attrs,
					R.styleable.SearchView);
			searchType = typedArray.getInt(R.styleable.SearchView_search_type,
					TYPE_CONTENT2);
			typedArray.recycle();
		} else {
			searchType = TYPE_CONTENT2;
		}
		this.context = context;
		this.inputMethodManager = (InputMethodManager) this.context
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		// Inflated with attachToRoot false, then added explicitly with addView.
		layoutView = LayoutInflater.from(context).inflate(
				R.layout.common_search_view, this, false);
		addView(layoutView);
		content1View = layoutView.findViewById(R.id.search_content1);
		content2View = layoutView.findViewById(R.id.search_content2);
		editText = (EditText) layoutView.findViewById(R.id.search_edit);
		deleteView = layoutView.findViewById(R.id.search_delete);
		cancelView = (TextView) layoutView.findViewById(R.id.search_cancel);
		// All three click listeners route into this view's onClick, which tells the views apart by
		// identity.
		deleteView.setOnClickListener(this);
		cancelView.setOnClickListener(this);
		content1View.setOnClickListener(this);

		// Hidden at first because the edit box starts empty; the watcher shows it once there is at
		// least one character.
		deleteView.setVisibility(View.GONE);
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Example: typing "a" gives length 1, so delete becomes visible; clearing back to
				// "" hides it again. The callback receives every change, including empty text.
				int vis = View.GONE;
				if (s != null && s.length() > 0) {
					vis = View.VISIBLE;
				}
				deleteView.setVisibility(vis);
				if(callBack!=null){
					callBack.onTextChanged2(s);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Must run after the views are looked up, since it sets their visibility; an unknown XML
		// value leaves both contents as inflated.
		setSearchType(searchType);
	}


	/**
	 * 设置取消按钮文字
	 * 
	 * @param text
	 */
	public void setCancleText(String text) {
		cancelView.setText(text);
	}

	/**
	 * 设置一个监听
	 * 
	 * @param callback
	 */
	public void setCommonSearchViewCallBack(CommonSearchViewCallBack callback) {
		this.callBack = callback;
	}

	/**
	 * 设置取消按钮的点击监听,不设置时默认清空输入框
	 * 
	 * @param listener
	 */
	public void setCancelBtnListener(OnClickListener listener) {
		cancelClickListener = listener;
	}

	/**
	 * 当为不带真实Edittext的时候,用户点击后要执行的动作设置(如传递一个显示编辑框的Listener,或者跳转到其他具有功能的SearchView)
	 * 
	 * @param listener
	 */
	public void setContentWithNoEditTextListener(OnClickListener listener) {
		this.noEditTextClickListener = listener;
	}

	/**
	 * 当Content2View可见,并且有真实的编辑框存在的时候,用户点击该方法用于获取用户输入的真实字符
	 * 
	 * @return
	 */
	public String getEidttableText() {
		// Returns the current content even when the edit box is hidden in trigger mode.
		return editText.getEditableText().toString();
	}

	/**
	 * 设置搜索栏的类型
	 * 
	 * @param searchType
	 * @see {@link #TYPE_CONTENT1} {@link #TYPE_CONTENT2}
	 */
	public void setSearchType(int searchType) {
		this.searchType = searchType;
		// Any value other than the two types is stored but leaves visibility unchanged.
		if (searchType == TYPE_CONTENT1) {
			content2View.setVisibility(View.GONE);
			content1View.setVisibility(View.VISIBLE);

		} else if (searchType == TYPE_CONTENT2) {
			content2View.setVisibility(View.VISIBLE);
			content1View.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// With no listener set, tapping the trigger switches this view into edit-box mode in
		// place.
		if (v == content1View) {
			if (noEditTextClickListener==null) {
				setSearchType(TYPE_CONTENT2);
			}else{
				noEditTextClickListener.onClick(v);
			}
		} else if (v == deleteView) {
			// Setting "" fires the text watcher, which hides the delete control and passes the
			// empty text to the callback.
			editText.setText("");
		} else if (v == cancelView) {
			if (cancelClickListener==null) {
				editText.setText("");
			}else{
				cancelClickListener.onClick(v);
			}
			// The keyboard is hidden after cancel whether or not a custom listener handled the
			// click.
			inputMethodManager.hideSoftInputFromWindow(
					editText.getWindowToken(), 0);
		}
	}

}
