/*
 * Progress screen of the bind flow that shows a step text and a percentage, both as text and on a
 * circular indicator; callers push progress through setStepText and setPercent.
 */
package com.calsalio.newbind.ui.third.bind;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calsalio.newbind.ui.R;
import com.calsalio.newbind.ui.third.view.CirclePercentView;
import com.calsalio.newbind.ui.view.scan.ApBaseView;

public class BindingView extends ApBaseView
{

    private CirclePercentView circleView;
    private TextView stepText;
    private TextView percentText;
    private Button actionButton;
    private Button testButton;

    /**
     * Only the action button changes this field; calls to setPercent from outside do not update
     * it.
     */
    private int percent;

    public BindingView(Activity activity)
    {
        super(activity);
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.binding_view;
    }

    @Override
    public void initViews(Context context)
    {
        circleView=(CirclePercentView)rootView.findViewById(R.id.circleView);
        stepText=(TextView) rootView.findViewById(R.id.step);
        percentText=(TextView) rootView.findViewById(R.id.persent);
        actionButton=(Button) rootView.findViewById(R.id.button);
        testButton=(Button) rootView.findViewById(R.id.test);

        actionButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Each tap adds 25 and wraps once past 100: 0, 25, 50, 75, 100, then 125 becomes
                // 0.
                percent += 25;
                if(percent > 100)
                    percent = 0;

                setPercent(percent);
            }
        });
    }

    public void setStepText(String text)
    {
        stepText.setText(text);
    }

    public void setPercent(int percent)
    {
        // Both views must already be found in initViews, or these calls throw
        // NullPointerException.
        percentText.setText(percent+"%");
        circleView.setPercent(percent);
    }

}
