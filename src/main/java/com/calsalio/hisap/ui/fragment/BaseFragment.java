/*
 * Base class for fragments that wraps a subclass-supplied content view inside a shared layout.
 * onCreate keeps the saved state and the host activity. onCreateView inflates fragment_base, adds
 * the content view to its LinearLayout, and then calls initViews followed by initData. The dialog
 * and error helpers forward to the host BaseActivity, or show toasts.
 */
package com.calsalio.hisap.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.calsalio.basic.data.http.retrofit2.exception.ApiException;
import com.calsalio.hisap.R;
import com.calsalio.hisap.ui.activity.BaseActivity;
import com.calsalio.ui.sdk.CommonToast;

public abstract class BaseFragment extends Fragment {

  protected View contentView;
  protected BaseActivity activity;
  protected Bundle savedInstanceState;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Null on first creation.
    this.savedInstanceState = savedInstanceState;
    // The host must be a BaseActivity, or this cast throws ClassCastException.
    activity = (BaseActivity) getActivity();
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_base, container, false);
    LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.layout);

    contentView = createContentView(inflater);

    // Subclasses may not return null from createContentView; the whole view creation fails
    // instead.
    if (contentView == null) {
      throw new IllegalArgumentException("Fragment should implement initView method and cannot return null");
    }
    linearLayout.addView(contentView);

    // Views are set up before initData, so data hooks can rely on them existing.
    initViews();

    initData();

    return rootView;
  }

  protected void initViews() {
  }

  protected void initData() {
  }

  protected abstract View createContentView(LayoutInflater inflater);

  public void showDialog() {
    // Each dialog helper does nothing when there is no host or the host is finishing.
    if (activity != null && !activity.isFinishing()) {
      activity.showDialog();
    }
  }

  public void showDialog(String message) {
    if (activity != null && !activity.isFinishing()) {
      activity.showDialog(message);
    }
  }

  public void hideDialog() {
    if (activity != null && !activity.isFinishing()) {
      activity.hideDialog();
    }
  }

  /**
   * A null throwable shows errorMsg. Otherwise errorMsg is ignored: an ApiException with a
   * non-empty message shows that message, and anything else shows the generic network error
   * string.
   */
  public void showError(String errorMsg, Throwable throwable) {
    if (getActivity() != null) {
      if (throwable != null) {
        if (throwable instanceof ApiException && !TextUtils.isEmpty(throwable.getMessage())) {
          CommonToast.showMessage(getActivity(), throwable.getMessage());
        } else {
          CommonToast.showMessage(getActivity(), getString(R.string.network_error));
        }
      } else {
        CommonToast.showMessage(getActivity(), errorMsg);
      }
    }
  }
}
