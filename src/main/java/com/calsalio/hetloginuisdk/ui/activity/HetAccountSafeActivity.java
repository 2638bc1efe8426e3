/*
 * Shows the signed-in user's account security screen: the account name, the bound mobile and
 * email, and a row to set or change the password. Each onResume fetches both the bound-account
 * list and the user info. Before that, initData fills the rows from the user info HetUserManager
 * already holds, and the fetch callbacks later overwrite them. The bound-account result is also
 * written to shared preferences as "is_bind_before", "is_bind_mobile" and "is_bind_email". onClick
 * reads "is_bind_before" back and combines it with the user's password flag to choose which screen
 * a row opens.
 */
package com.calsalio.hetloginuisdk.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;

import com.calsalio.basic.data.http.retrofit2.exception.ApiException;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.utils.SharePreferencesUtil;
import com.calsalio.hetloginbizsdk.api.common.HetLoginCommApi;
import com.calsalio.hetloginbizsdk.api.login.LoginApi;
import com.calsalio.hetloginbizsdk.bean.AccountsBindedBean;
import com.calsalio.hetloginbizsdk.bean.HetUserInfoBean;
import com.calsalio.hetloginbizsdk.manager.HetUserManager;
import com.calsalio.hetloginuisdk.R;
import com.calsalio.hetloginuisdk.base.GeneralBaseActivity;
import com.calsalio.hetloginuisdk.manager.HetLoginUIManager;
import com.calsalio.hetloginuisdk.model.SafeActivityParam;
import com.calsalio.ui.sdk.ItemView;

import java.util.List;

import rx.functions.Action1;

/**
 * 账号安全
 */
public class HetAccountSafeActivity extends GeneralBaseActivity {

	public final static String TAG = HetAccountSafeActivity.class.getSimpleName();
	/**
	 * Type codes compared against AccountsBindedBean.getType() in showBindedAccounts to pick the
	 * mobile row or the email row; entries of any other type are ignored.
	 */
	private final int mobileBindType = 6;
	private final int emailBindType = 7;

	/**
	 * Set from the latest bound-account list; the mobile value is stored before masking.
	 */
	private String boundMobile;
	private String boundEmail;
	
	private ItemView accountNameItem;
	private ItemView mobileItem;
	private ItemView emailItem;
	private ItemView changePwdItem;

	/**
	 * Filled first from HetUserManager in initData and then from the network in onUserInfoLoaded.
	 * While it is null, the click handlers take the branch for a password flag that is not "0".
	 */
	private HetUserInfoBean userInfo;

	/**
	 * Callers who are not logged in are sent to the login screen instead. CLEAR_TOP closes any
	 * activities above an existing instance of this screen in the task rather than stacking them.
	 */
	public static void start(Activity context) {
		if (!LoginApi.isLoggedIn()) {
			HetLoginActivity.startWithAccount(context, null);
			return;
		}

		Intent intent = new Intent(context, HetAccountSafeActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_account_safe;
	}

	@Override
	public void initView() {
		super.initView();


		initTopBar();
		setTopBarTitle(getString(R.string.login_title_account_safe));

		accountNameItem = ((ItemView) findViewById(R.id.account_name));
		mobileItem = ((ItemView) findViewById(R.id.account_safe_mobile));
		emailItem = ((ItemView) findViewById(R.id.accountsafe_email));
		changePwdItem = ((ItemView) findViewById(R.id.accountsafe_changepwd));

		setClickListeners(accountNameItem, mobileItem, emailItem, changePwdItem);

		// When the UI manager supplies a parameter object, isEnabled() hides the mobile row and
		// isVerified() hides the email row; with no parameter, both rows keep the visibility set
		// in the layout.
		SafeActivityParam param = HetLoginUIManager.getInstance().getActivityParam();
		if(param != null){
			mobileItem.setVisibility(param.isEnabled()?View.GONE:View.VISIBLE);
			emailItem.setVisibility(param.isVerified()?View.GONE:View.VISIBLE);
		}
	}

	@Override
	public void initData() {
		userInfo = HetUserManager.getInstance().getUserInfo();
		if(userInfo != null) {
			accountNameItem.setRightText(TextUtils.isEmpty(userInfo.getUserName())?"":userInfo.getUserName());

			// A password flag of "0" makes the row offer setting a password; any other value,
			// including null, shows change password.
			if("0".equals(userInfo.getIsSetPwd())) {
				changePwdItem.setLeftText(getString(R.string.login_title_set_password));
			}else {
				changePwdItem.setLeftText(getString(R.string.login_title_change_password));
			}
		}

	}



    /**
     * Runs on every onResume, so the password row and the click routing follow changes made on the
     * screens this one opens.
     */
    private void loadUserInfo() {
        new HetLoginCommApi(this).getUserInfo()
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object t) {
                        onUserInfoLoaded((ApiResult<HetUserInfoBean>) t);
                    }
						}, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable t) {
                        onUserInfoError(t);
                    }
						});
    }

    /**
     * Non-ok results are ignored, which keeps whatever initData or an earlier load displayed.
     */
    private void onUserInfoLoaded(ApiResult<HetUserInfoBean> result) {
        if (result.isOk()) {
            userInfo = result.getData();
            if(userInfo != null) {
                accountNameItem.setRightText(TextUtils.isEmpty(userInfo.getUserName())?"":userInfo.getUserName());

                if("0".equals(userInfo.getIsSetPwd())) {
                    changePwdItem.setLeftText(getString(R.string.login_title_set_password));
                }else {
                    changePwdItem.setLeftText(getString(R.string.login_title_change_password));
                }
            }
        }
    }

    /**
     * Only ApiException messages are shown; any other throwable is dropped without feedback.
     */
    private void onUserInfoError(Throwable error) {
        if (error instanceof ApiException) {
            String errMsg = error.getMessage();
            tips(errMsg);
        }
    }

	
	@Override
	protected void onResume() {
		super.onResume();

		loadBindedAccounts();
		loadUserInfo();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		if (v.getId() == R.id.account_safe_mobile) {
			// The mobile and email rows route the same way and differ only in the number passed
			// on. If an account was bound before and the flag is "0", the bind screen opens. If
			// one was bound before with any other flag or no user info, the set-password screen
			// opens. If nothing was bound, the bind screen opens directly.
			boolean isBindBefore = SharePreferencesUtil.getBoolean(context,"is_bind_before");
			if(isBindBefore){
				if(userInfo != null && "0".equals(userInfo.getIsSetPwd())){
					BindAccountActivity.start(this,7);
				}else{
					SetPwdActivity.launch(this, null, null,7);
				}
			}else{
				BindAccountActivity.start(this,7);
			}


		} else if (v.getId() == R.id.accountsafe_email) {
			boolean isBindBefore = SharePreferencesUtil.getBoolean(context,"is_bind_before");
			if(isBindBefore){
				if(userInfo != null && "0".equals(userInfo.getIsSetPwd())){
					BindAccountActivity.start(this,8);
				}else{
					SetPwdActivity.launch(this, null, null,8);
				}
			}else{
				BindAccountActivity.start(this,8);
			}


        } else if (v.getId() == R.id.accountsafe_changepwd) {
			// A flag of "0" opens SetSmsPwdActivity to create a password; otherwise the
			// change-password screen opens.
			if(userInfo != null && "0".equals(userInfo.getIsSetPwd())){
				SetSmsPwdActivity.launch(this, false);
			}else{
				ChangePwdActivity.start(this);
			}
		}
	}


	/**
	 * =====================================< 绑定账号信息 >=============================================
	 */
	private void loadBindedAccounts() {
		// The result is cast to ApiResult<List<AccountsBindedBean>>; a non-ok result or null data
		// leaves the rows and preferences unchanged.
		new HetLoginCommApi(this).getBindedAccounts("")
				.subscribe(new Action1<Object>() {
						@Override
						public void call(Object t) {
							onBindedAccountsLoaded((ApiResult<List<AccountsBindedBean>>) t);
						}
				}, new Action1<Throwable>() {
						@Override
						public void call(Throwable t) {
							onBindedAccountsError(t);
						}
				});
	}

    private void onBindedAccountsLoaded(ApiResult<List<AccountsBindedBean>> result) {
        if (result.isOk()) {
            if (result.getData() != null) {
                showBindedAccounts(result.getData());
            }
        }
    }

    private void onBindedAccountsError(Throwable error) {
        if (error instanceof  ApiException) {
            String errMsg = error.getMessage();
            showToastMessage(errMsg);
        }
    }

	/**
	 * Both rows are reset to the unbound text and the password row is shown before the list is
	 * applied, so a type missing from this result shows as unbound. A null or empty list stores
	 * is_bind_before=false and hides the password row.
	 */
	private void showBindedAccounts(List<AccountsBindedBean> results) {
		mobileItem.setRightText(getResources().getString(R.string.login_func_unbind));
		emailItem.setRightText(getResources().getString(R.string.login_func_unbind));
		changePwdItem.setVisibility(View.VISIBLE);

		if (results == null || results.size() <= 0) {
			SharePreferencesUtil.putBoolean(this, "is_bind_before", false);
			changePwdItem.setVisibility(View.GONE);


			return;
		}
		SharePreferencesUtil.putBoolean(this, "is_bind_before", true);

		// These flags are cleared before the loop, so only types present in this list end up true.
		SharePreferencesUtil.putBoolean(this, "is_bind_mobile", false);
		SharePreferencesUtil.putBoolean(this, "is_bind_email", false);

		for (AccountsBindedBean result : results) {

			int type = result.getType();
			String name = result.getName();

			if (type == mobileBindType) {
				SharePreferencesUtil.putBoolean(this, "is_bind_mobile", true);

				boundMobile = formatAccountName(name);
				// Keeps the first three and last four digits of an 11-digit run, for example
				// "12345678901" becomes "123****8901". A value that does not match, such as the
				// unbound label, passes through unchanged.
				String maskedMobile = boundMobile.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
				mobileItem.setRightText(maskedMobile);

			}else if (type == emailBindType) {
				SharePreferencesUtil.putBoolean(this, "is_bind_email", true);
				boundEmail = formatAccountName(name);
				emailItem.setRightText(boundEmail);
			}
		}

	}
	

	/**
	 * Falls back to the unbound label for a null or empty name, so a bound row never shows a blank
	 * value.
	 */
	private String formatAccountName(String name) {
		return TextUtils.isEmpty(name)?getResources().getString(R.string.login_func_unbind):name;
	}



	/**
	 * =====================================< TopBar >=============================================
	 */
	@Override
	protected void initTopBar() {
		// Styles the bar with the login colours and adds a back icon that finishes this screen.
		// The blank title set here is replaced right after by the setTopBarTitle call in initView.
		if (topBar != null) {
			topBar.setBackground(ContextCompat.getColor(context, R.color.common_login_topbar_background));
			topBar.setTitleColor(ContextCompat.getColor(context, R.color.common_login_topbar_text));
			topBar.setTitle("");
			topBar.setLeftImage(R.drawable.login_topbar_back,new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}

}
