/*
 * Base LinearLayout for custom views. Each constructor stores the context and calls init, which
 * inflates getLayoutID() into this view, or uses a plain LinearLayout when the id is 0. init then
 * runs initViews and initData on the result.
 */
package com.calsalio.audioskin.common;

import android.content.Context;
import android.support.annotation.IdRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

/**
 * View基类
 */

public abstract class BaseView extends LinearLayout implements IRefreshListener
{
    private View contentView;
    public Context context;
    
    public BaseView(Context context)
    {
        super(context);
        this.context = context;
        init();
    }
    
    public BaseView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        init();
    }
    
    public BaseView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }
    
    public void init()
    {
        setClipToPadding(true);
        // init runs inside the constructor, before the subclass's own field initializers, so
        // values that overrides of these methods assign can be overwritten by those initializers.
        if (getLayoutID() == 0)
        {
            // This placeholder is never added to the view, so findView searches only the
            // placeholder.
            contentView = new LinearLayout(context);
        }
        else
        {
            contentView = LayoutInflater.from(context).inflate(getLayoutID(), this, true);
        }
        initViews(contentView);
        initData();
    }
    
    protected <VT extends View> VT findView(@IdRes int id)
    {
        return (VT) contentView.findViewById(id);
    }
    
    protected <VT extends View> VT findChildView(View v, @IdRes int id)
    {
        return (VT) v.findViewById(id);
    }

    public abstract void initViews(View rootView);

    public abstract void initData();

    public abstract int getLayoutID();
}
