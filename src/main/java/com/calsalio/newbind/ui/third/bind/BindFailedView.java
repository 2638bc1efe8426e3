/*
 * Failure screen of the bind flow: it inflates the failed layout, shows an optional reason in its
 * text view, and forwards taps on its two buttons to a FailedOnClick callback given at
 * construction.
 */
package com.calsalio.newbind.ui.third.bind;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calsalio.log.Logc;
import com.calsalio.newbind.ui.R;
import com.calsalio.newbind.ui.view.scan.ApBaseView;

public class BindFailedView extends ApBaseView implements View.OnClickListener
{
    private TextView statusText;

    private Button retryButton;
    private Button helpButton;

    private    FailedOnClick   listener;

    public BindFailedView(Activity activity, FailedOnClick listener)
    {
        super(activity);
        this.listener = listener;
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.bind_failed_view;
    }

    @Override
    public void initViews(Context context)
    {
        // initViews must run before onClick can fire, since onClick reads both button fields.
        statusText = (TextView) rootView.findViewById(R.id.bind_failed_text);

        retryButton = (Button) rootView.findViewById(R.id.re_bind);
        retryButton.setOnClickListener(this);

        helpButton = (Button) rootView.findViewById(R.id.bind_help);
        helpButton.setOnClickListener(this);
    }


    public void setFailedText(String failedText){
        // Null or empty text is ignored so the layout's default text stays; the log line still
        // runs either way.
        if(null != statusText && !TextUtils.isEmpty(failedText)){
            statusText.setText(failedText);
        }
        Logc.i("uu== ########################## setFailedText :" + failedText);

    }

    @Override
    public void onClick(View v)
    {
        // Buttons are told apart by view id; with no listener, a tap does nothing.
        if(v.getId() == retryButton.getId())
        {
            if(null != listener)
                listener.onRetry();
        }

        else if(v.getId() == helpButton.getId())
        {
            if(null != listener)
                listener.onHelp();
        }
    }

    /**
     * Implemented by the host screen to retry binding or to open help.
     */
    public interface FailedOnClick
    {
        void onRetry();
        void onHelp();
    }
}
