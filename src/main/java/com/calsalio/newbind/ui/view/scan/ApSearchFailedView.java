/*
 * Failure screen for the AP search. It shows an underlined message and a retry button, and callers
 * attach click handlers to both.
 */
package com.calsalio.newbind.ui.view.scan;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calsalio.newbind.ui.R;

public class ApSearchFailedView extends ApBaseView {

    private TextView failedTextView;
    private Button researchButton;

    public ApSearchFailedView(Activity activity) {
        super(activity);
    }

    @Override
    public int getLayoutId() {
        return R.layout.ap_failed;
    }

    @Override
    public void initViews(Context c) {
        failedTextView = (TextView) rootView.findViewById(R.id.ap_failed_text);
        // Wraps the localized text in an HTML underline tag before it is set.
        failedTextView.setText(Html.fromHtml("<u>" + c.getString(R.string.bind_never_searchout) + "</u>"));

        researchButton = (Button) rootView.findViewById(R.id.research);
    }

    /**
     * The views are looked up in initViews during construction, so these setters work on any
     * constructed instance.
     */
    public void setFailedTextClickListener(View.OnClickListener clickListener) {
        failedTextView.setOnClickListener(clickListener);
    }

    public void setResearchClickListener(View.OnClickListener clickListener) {
        researchButton.setOnClickListener(clickListener);
    }

}
