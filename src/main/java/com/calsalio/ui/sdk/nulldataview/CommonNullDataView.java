/*
 * Empty-state view that inflates its layout into this LinearLayout and shows hint or message text
 * in one TextView. Clicks on that text go to the listener given through setNullDataViewListener.
 */
package com.calsalio.ui.sdk.nulldataview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsalio.ui.sdk.R;

public class CommonNullDataView extends LinearLayout implements INullDataView{

    private TextView hintView;
    private NullDataViewListener listener;

    public CommonNullDataView(Context context) {
        super(context);
        init(context);
    }

    public CommonNullDataView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CommonNullDataView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Every constructor calls this, so hintView is set before any showHint or showMessage call.
     * Passing true attaches the inflated views as children of this layout.
     */
    private void init(Context context){
        //加载xml布局
        LayoutInflater.from(context).inflate(R.layout.common_null_data_view,this,true);
        hintView = (TextView) findViewById(R.id.tv_common_empty_hint);
        hintView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener may be unset or set to null, so clicks before
                // setNullDataViewListener are ignored.
                if(listener != null){
                    listener.onHintClicked();
                }
            }
        });
    }

    @Override
    public void showHint(String hint) {
        hintView.setText(hint);
    }

    @Override
    public void showMessage(String msg) {
        hintView.setText(msg);
    }

    @Override
    public void reset() {

    }

    public void setNullDataViewListener(NullDataViewListener l){
        listener = l;
    }

}
