/*
 * Base for SDK screens that only needs a Context.
 */
package com.talroto.sdk.gamesdk.module.common.view.base;

import android.content.Context;
import android.view.View;

/**
 * 界面基类：构造时先 initView() 生成界面，再 setOnClick() 绑定点击
 */
public abstract class BaseView {

    protected Context mContext;

    private View mView;

    public BaseView(Context context) {
        mContext = context;
        // This runs inside the superclass constructor, before any subclass field initializer or
        // constructor body, so initView and setOnClick may rely only on mContext and on what they
        // assign themselves.
        mView = initView();
        setOnClick();
    }

    public abstract View initView();

    public abstract void setOnClick();

    public View getmView() {
        return mView;
    }
}
