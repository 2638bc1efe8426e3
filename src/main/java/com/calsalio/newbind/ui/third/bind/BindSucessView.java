/*
 * Success screen that only inflates its layout; initViews is empty because no view in that layout
 * is wired to code.
 */
package com.calsalio.newbind.ui.third.bind;

import android.app.Activity;
import android.content.Context;

import com.calsalio.newbind.ui.R;
import com.calsalio.newbind.ui.view.scan.ApBaseView;

public class BindSucessView extends ApBaseView
{
    public BindSucessView(Activity activity)
    {
        super(activity);
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.bind_sucess_view;
    }

    @Override
    public void initViews(Context context)
    {

    }
}
